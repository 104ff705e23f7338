<?php
error_reporting(E_ALL);
interface Named { function name(); }
/** Doc of Animal */
abstract class Animal implements Named {
    const LEGS = 4;
    public $age = 1;
    protected static $count = 0;
    private $secret;
    function __construct($age = 3) { $this->age = $age; }
    abstract function sound();
    function name() { return get_class($this); }
    static function make() { return null; }
}
final class Dog extends Animal { function sound($loud = false, array &$opts = null) { return 'woof'; } }
$c = new ReflectionClass('Dog');
echo $c->getName(), ' parent ', $c->getParentClass()->getName(), "\n";
var_dump($c->isFinal(), $c->isAbstract(), $c->isInterface(), $c->isInstantiable(), $c->implementsInterface('Named'), $c->isSubclassOf('Animal'));
foreach ($c->getMethods() as $m) { echo $m->class, '::', $m->getName(), $m->isStatic() ? ' static' : '', $m->isAbstract() ? ' abstract' : '', "\n"; }
foreach ($c->getProperties() as $p) { echo '$', $p->getName(), ' ', $p->isPublic() ? 'public' : ($p->isProtected() ? 'protected' : 'private'), "\n"; }
print_r($c->getConstants());
var_dump($c->getConstant('LEGS'), $c->hasMethod('sound'), $c->hasProperty('age'));
print_r($c->getInterfaceNames());
$d = $c->newInstance(7); echo $d->age, "\n";
$a = new ReflectionClass('Animal'); var_dump($a->getDocComment(), $a->isAbstract());
$m = new ReflectionMethod('Dog', 'sound');
echo $m->getNumberOfParameters(), ' ', $m->getNumberOfRequiredParameters(), "\n";
foreach ($m->getParameters() as $p) { echo $p->getPosition(), ' ', $p->getName(), ' opt=', var_export($p->isOptional(), true), ' ref=', var_export($p->isPassedByReference(), true), ' arr=', var_export($p->isArray(), true), "\n"; }
echo $m->invoke(new Dog()), "\n";
/** f doc */
function f($x, $y = 10) { static $calls = 0; return $x + $y; }
$f = new ReflectionFunction('f');
echo $f->getName(), ' ', $f->getNumberOfParameters(), ' ', $f->getNumberOfRequiredParameters(), ' ', $f->invoke(1, 2), ' ', $f->invokeArgs(array(5)), "\n";
var_dump($f->getDocComment(), $f->isInternal(), $f->isUserDefined(), $f->getStartLine(), $f->getEndLine(), basename($f->getFileName()));
$ps = $f->getParameters(); var_dump($ps[1]->isDefaultValueAvailable(), $ps[1]->getDefaultValue());
$s = new ReflectionFunction('strlen'); var_dump($s->isInternal());
try { new ReflectionClass('NoSuch'); } catch (ReflectionException $e) { echo get_class($e), ': ', $e->getMessage(), "\n"; }
try { new ReflectionFunction('nosuchf'); } catch (ReflectionException $e) { echo $e->getMessage(), "\n"; }
$o = new ReflectionObject($d); echo $o->getName(), "\n";
$prop = new ReflectionProperty('Animal', 'age'); echo $prop->getValue($d), "\n"; $prop->setValue($d, 9); echo $d->age, "\n";
$args = array(1, 2, 3); next($args); echo $f->invokeArgs($args), ' ', current($args), "\n";
class P { function m($x, $y) {} }
$pa = array('P', 'm'); next($pa); $rp = new ReflectionParameter($pa, 1); echo $rp->getName(), ' ', current($pa), "\n";
