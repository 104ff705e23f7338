<?php
error_reporting(E_ALL);
interface Shape { function area(); }
abstract class Base implements Shape { public $name = 'base'; protected $hidden = 1; static $count = 0; function describe() { return get_class($this); } }
class Square extends Base { public $side = 2; private $secret = 's'; function area() { return $this->side * $this->side; } function vars() { return get_object_vars($this); } }
$s = new Square();
echo get_class($s), ' ', get_parent_class($s), ' ', get_parent_class('Square'), ' ', $s->describe(), "\n";
var_dump(get_parent_class('Base'));
var_dump(class_exists('square'), class_exists('Nope'), interface_exists('Shape'), interface_exists('Square'));
var_dump(method_exists($s, 'AREA'), method_exists('Square', 'describe'), method_exists($s, 'nope'));
var_dump(property_exists('Square', 'side'), property_exists($s, 'secret'), property_exists($s, 'zz'));
var_dump(is_a($s, 'Shape'), is_a($s, 'Base'), is_subclass_of($s, 'Base'), is_subclass_of($s, 'Square'));
var_dump($s instanceof Shape);
print_r(get_class_methods('Square'));
print_r(get_class_vars('Square'));
print_r(get_object_vars($s));
print_r($s->vars());
print_r(class_implements($s));
$o = new stdClass; $o->a = 1; $o->{'b c'} = 2;
print_r(get_object_vars($o));
var_dump(get_class_methods('Nope'));
var_dump(gettype($s), is_object($s));
$decl = get_declared_classes(); var_dump(in_array('Square', $decl), in_array('stdClass', $decl));
var_dump(in_array('Shape', get_declared_interfaces()));
var_dump(get_class());
var_dump(property_exists(5, 'x'));
class AOP extends ArrayObject { private function p() {} protected function q() {} }
var_dump(method_exists(new AOP, 'p'), method_exists(new AOP, 'q'));
