<?php
error_reporting(E_ALL);
ob_start();
echo "hello";
$first = ob_get_contents();
echo " world";
var_dump(ob_get_length(), ob_get_level());
$all = ob_get_clean();
echo "captured [$all] first [$first]\n";
function up($buf) { return str_replace('a', 'A', $buf); }
ob_start('up');
echo "banana\n";
print_r(ob_list_handlers());
ob_end_flush();
ob_start(); echo "outer "; ob_start(); echo "inner"; $in = ob_get_clean(); echo strlen($in); $out = ob_get_clean();
echo "[$out]\n";
ob_start(); echo "dropped"; ob_end_clean();
ob_start(); echo "x"; ob_clean(); echo "y"; ob_flush(); echo "z"; ob_end_flush(); echo "\n";
class H { function wrap($b) { return '<' . $b . '>'; } }
ob_start(array(new H(), 'wrap')); echo "obj"; ob_end_flush(); echo "\n";
var_dump(ob_end_flush(), ob_get_level());
