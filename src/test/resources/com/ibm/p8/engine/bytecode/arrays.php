<?php
$a = array(1, 2, "k" => "v");
$a[] = 3;
$a["n"]["m"] = 4;
echo count($a), " ", $a[0], $a["k"], $a["n"]["m"], "\n";
var_dump(isset($a["k"]), isset($a["zz"]), empty($a[0]), empty($a[1]));
unset($a[1]);
print_r($a);
foreach ($a as $k => $v) { if (is_array($v)) continue; echo "$k=$v;"; }
echo "\n";
$b = array(1, 2, 3);
foreach ($b as &$v) { $v = $v * 10; }
unset($v);
echo $b[0], ",", $b[1], ",", $b[2], "\n";
list($x, $y) = array("p", "q");
echo $x, $y, "\n";
$r = &$b[0]; $r = 99; echo $b[0], "\n";
$s = "hello"; echo $s[1], strlen($s), "\n";
$m = array(3 => "c", 1 => "a"); ksort($m); foreach ($m as $v) echo $v; echo "\n";
list($x, , $y) = array("p", "q", "r");
echo $x, $y, "\n";
class AA implements ArrayAccess {
  function offsetGet($o) { return 5; }
  function offsetSet($o, $v) { echo "set $o=$v\n"; }
  function offsetExists($o) { return true; }
  function offsetUnset($o) {}
}
$old = error_reporting(E_ALL & ~E_NOTICE);
$aa = new AA; $aa['x']++; $aa['x'] += 2; $aa['y'] .= 'z';
error_reporting($old);
class AO extends AA { public $o; function offsetGet($o) { return $this->o; } }
$ao = new AO; $ao->o = new stdClass; $ao['o']->p = 1; $ao['o']->p += 2;
echo $ao->o->p, "\n";
function eh($n, $m) { echo "E$n: $m\n"; }
set_error_handler('eh');
$s = 'abc'; var_dump($s[1] = ''); echo $s, "\n";
restore_error_handler();
unset($_GET); $g = 1; $gr = &$g; $_GET = $gr; $_GET = 2; echo $g, $_GET, "\n";
