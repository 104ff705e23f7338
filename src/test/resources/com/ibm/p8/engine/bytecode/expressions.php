<?php
$a = 7; $b = 2; $s = "ab";
echo $a + $b, " ", $a - $b, " ", $a * $b, " ", $a / $b, " ", $a % $b, " ", -$a, "\n";
echo $a & $b, " ", $a | $b, " ", $a ^ $b, " ", $a << $b, " ", $a >> 1, " ", ~$a, "\n";
echo $s . $a, " ", "x{$s}y", " ", "$a-$b", "\n";
var_dump($a < $b, $a <= 7, $a > $b, $a >= 8, $a == "7", $a === "7", $a != $b, $a !== 7);
var_dump((int)"12abc", (float)"1.5", (string)3, (bool)"", (bool)"0", (array)1);
var_dump(!$a, $a && 0, $a || 0, $a xor $b, $a and $b, $a or $b);
$c = $a; $c += 3; $c -= 1; $c *= 2; $c .= "!"; echo $c, "\n";
$x = 1; $x <<= 3; $h = array(); echo $x, " ", $h["k"] = $x + 1, "\n";
$i = 5; echo $i++, $i, ++$i, $i--, --$i, "\n";
echo $a > 5 ? "big" : "small", " ", @$undefined, "\n";
echo 1.5 + 1, " ", 10 / 4, "\n";
$z = array(0.0 * -1); echo 0.0 * -1, " ", $z[0], "\n";
var_dump("1e5-3" + 0, ".." + 1, array_keys(array("18446744073709551621" => 1)));
function t($v) { echo "t"; return $v; }
$i = 0; echo t(3) ?: "no", " ", $i++ ?: "zero", " ", $i++ ?: "zero", "\n";
