<?php
class P { public $pub = 1; protected $pro = array(2); private $pri = 'three'; public $next; }
$o = new P();
$a = array(1, 'b' => array('x' => 1.5, 'y' => null, 'z' => true), 'o' => $o);
print_r($a);
var_dump($a);
var_export(array('q' => "it's", 'r' => array(false, -3)));
echo "\n";
$o->next = $o;
print_r($o);
echo print_r(array(), true), var_export(1.0, true), "\n";
