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
