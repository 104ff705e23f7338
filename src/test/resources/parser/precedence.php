<?php
$b = true; $c = false;
$a = $b and $c;
var_dump($a);
$a = $c or $b;
var_dump($a);
echo 1 + 2 . "3", "\n";
echo "x" . 1 + 2, "\n";
echo true ? 'a' : false ? 'b' : 'c', "\n";
$x = 2;
echo $x == 1 ? 'one' : ($x == 2 ? 'two' : 'other'), "\n";
class A {}
$o = new A;
var_dump(!$o instanceof A);
var_dump(!($o instanceof A));
if (($n = 5) > 3) echo "n=$n\n";
$y = 1 + $z = 4;
var_dump($y, $z);
print "p" or die("no");
echo "\n";
$r = print "q";
echo "\n", $r, "\n";
$i = 0; $j = $i++ + ++$i; echo $j, "\n";
var_dump(clone $o == $o, clone $o instanceof A);
function f($s) { return "<$s>"; }
$f = 'f'; $k = array('k' => 'v');
echo "{$f('x')} {$k['k']}\n";
