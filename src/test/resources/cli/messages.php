<?php
function f($x) {}
class Cat { private function purr() {} }
$m = new ReflectionMethod("Cat", "purr");
try { $m->invoke(new Cat()); } catch (ReflectionException $e) { echo $e->getMessage(), "\n"; }
f(&$m);
$a = array(1);
echo $a[];
