<?php
ob_start();
echo "inner";
$s = ob_get_clean();
echo strlen($s), ":", $s, "\n";
ob_start();
echo "a";
ob_start();
echo "b";
$b = ob_get_clean();
$a = ob_get_clean();
echo $b, $a, ob_get_level(), "\n";
function up($b) { return str_replace("a", "A", $b); }
ob_start("up"); echo "a"; ob_flush(); echo "x"; ob_clean(); echo "a", ob_get_length(), ob_get_contents(); ob_end_flush();
ob_start(); echo "dropped"; ob_end_clean(); var_dump(ob_end_flush());
ob_start(); echo "f"; $f = ob_get_flush(); echo $f, ob_get_level(), "\n";
ob_start(null, 0, false); echo "p"; ob_flush(); var_dump(ob_end_clean(), ob_get_level());
