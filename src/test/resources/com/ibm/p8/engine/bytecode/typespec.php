<?php
function f($n) { $a = 3; $b = $a * 2 + 1; $c = $b - $a; echo $c, " ", $n, "\n"; return $c; }
function g() { $x = 1; $y = 2; return $x + $y; }
function h($n) { $s = 0; for ($i = 0; $i < $n; $i++) { $s = $s + $i; } return $s; }
echo f(5), " ", g(), " ", h(10), "\n";
function bits() { $x = 6; $y = 3; $s = "12"; $b = true; $d = 1.5; return ($x & $y) + ($x | $y) - ($x ^ $y) + ($x << $y) + ($x >> 1) + -$x + +$y + ~$x + (int)$s + +$b + ~$d; }
function notSix() { $x = 6; $z = !$x; return $z; }
echo bits(), " "; var_dump(notSix());
function eh($no, $str) { echo "[$str] "; }
set_error_handler('eh');
function dead($n) { $q = 10 / $n; $m = 7 % $n; if ($n > 0) { echo "pos "; } return $n; }
echo dead(0), "\n";
function unusedPhi($n) { if ($n > 0) { $v = 1; } if ($n > 1) { $v = 3; } return $n; }
echo unusedPhi(2), unusedPhi(0), "\n";
