<?php
error_reporting(E_ALL);
class Pt { public $x = 1; protected $y = 2; private $z = 3; public $n; }
$p = new Pt(); $p->n = array('a' => -1.25, 'b' => array(true, null, 'q"s'));
$data = array(1, 'k' => 'v', 2 => 3.5, 'obj' => $p, 'b' => false);
$s = serialize($data);
echo str_replace("\0", '~', $s), "\n";
var_dump(unserialize($s) == $data);
class Sl { public $a = 1; public $b = 2; function __sleep() { return array('a'); } function __wakeup() { echo "wakeup\n"; } }
$t = serialize(new Sl()); echo $t, "\n";
$u = unserialize($t); var_dump($u->b);
$o = new stdClass; $back = unserialize(serialize(array($o, $o))); var_dump($back[0] === $back[1]);
$r = array(1); $r[1] = &$r[0]; echo serialize($r), "\n";
$inc = unserialize('O:7:"Missing":1:{s:1:"a";i:1;}'); echo get_class($inc), "\n";
var_dump(unserialize('a:2:{i:0;i:1;i:1;s:3:"ab";}'));
var_dump(unserialize('b:0;'));
class Café { public $a = 1; }
$c = serialize(new Café); echo $c, "\n"; var_dump(get_class(unserialize($c)));
var_dump(@unserialize('i:12a;'), @unserialize('a:x:{}'));
