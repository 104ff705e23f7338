<?php
interface Shape { function area(); }
abstract class Base implements Shape {
    const KIND = "shape";
    public static $count = 0;
    protected $name;
    function __construct($name) { $this->name = $name; self::$count++; }
    function describe() { return $this->name . " " . self::KIND . " " . $this->area(); }
}
class Square extends Base {
    const KIND = "square";
    private $side;
    function __construct($side) { parent::__construct("sq"); $this->side = $side; }
    function area() { return $this->side * $this->side; }
    function __toString() { return "Square(" . $this->side . ")"; }
}
class Magic {
    private $data = array();
    function __get($n) { return isset($this->data[$n]) ? $this->data[$n] : "none"; }
    function __set($n, $v) { $this->data[$n] = $v; }
    static function make() { return new Magic(); }
    function __call($m, $args) { return $m . ":" . $args[0] . "," . $args[1]; }
    function __destruct() { echo "bye\n"; }
}
class Tracer {
    private $n;
    function __construct($n) { $this->n = $n; }
    function __destruct() { echo "gone ", $this->n, "\n"; }
}
function scope() { $t = new Tracer("local"); echo "in scope\n"; }
$s = new Square(3);
echo $s->describe(), "\n";
echo $s, " ", Base::$count, " ", Square::KIND, " ", Base::KIND, "\n";
$f = "describe"; echo $s->$f(), " ", Base::$count = 7, " ", empty($s->nothing) ? "empty" : "set", "\n";
var_dump($s instanceof Shape, $s instanceof Magic);
$m = Magic::make();
$m->x = 5;
echo $m->x, " ", $m->y, " ", $m->go(1, 2), "\n";
$t = clone $s;
echo get_class($t), "\n";
$m = null;
scope();
$first = new Tracer("first");
$second = new Tracer("second");
echo "end\n";
