<?php
interface Shape { function area(); }
abstract class Base implements Shape {
	public static $count = 0;
	const UNIT = "cm";
	protected $name;
	function __construct($name) { $this->name = $name; self::$count++; }
	function describe() { return $this->name . " " . $this->area() . self::UNIT; }
}
class Square extends Base {
	private $side;
	function __construct($side) { parent::__construct("square"); $this->side = $side; }
	function area() { return $this->side * $this->side; }
	function __toString() { return "Square(" . $this->side . ")"; }
}
class Magic {
	private $data = array();
	function __get($n) { return isset($this->data[$n]) ? $this->data[$n] : "none"; }
	function __set($n, $v) { $this->data[$n] = $v; }
	function __call($m, $args) { return $m . ":" . $args[0] . "," . $args[1]; }
}
$s = new Square(3);
echo $s->describe(), " ", $s, " ", Base::$count, "\n";
$m = new Magic();
$m->color = "red";
echo $m->color, " ", $m->size, " ", $m->go(1, 2), "\n";
function counter() { static $n = 0; return ++$n; }
counter(); counter();
echo counter(), "\n";
$g = 5;
function useGlobal() { global $g; $g++; return $g; }
echo useGlobal(), $g, "\n";
function addOne(&$x) { $x++; }
$z = 1; addOne($z); echo $z, "\n";
echo eval('return 2 * 21;'), "\n";
