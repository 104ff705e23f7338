<?php
// The SPL exception classes: their parents, codes and messages, and the exceptions SPL throws itself.
$classes = array('LogicException', 'BadFunctionCallException', 'BadMethodCallException', 'DomainException',
	'InvalidArgumentException', 'LengthException', 'OutOfRangeException', 'RuntimeException',
	'OutOfBoundsException', 'OverflowException', 'RangeException', 'UnderflowException', 'UnexpectedValueException');
foreach ($classes as $c) {
	try { throw new $c("m-$c", 7); }
	catch (LogicException $e) { echo 'logic ', get_class($e), ' ', $e->getMessage(), ' ', $e->getCode(), "\n"; }
	catch (RuntimeException $e) { echo 'runtime ', get_class($e), ' ', $e->getMessage(), ' ', $e->getCode(), "\n"; }
}
try { throw new BadMethodCallException('bm'); } catch (BadFunctionCallException $e) { echo 'parent ', $e->getMessage(), "\n"; }
try { throw new OutOfRangeException('oor'); } catch (Exception $e) { echo 'base ', $e->getMessage(), "\n"; }
class MyEx extends InvalidArgumentException {}
try { throw new MyEx('mine'); } catch (LogicException $e) { echo get_class($e), ' ', $e->getMessage(), ' line ', $e->getLine(), "\n"; }
echo get_parent_class('UnderflowException'), ' ', get_parent_class('DomainException'), "\n";
// thrown by SPL
try { new ArrayObject(5); } catch (InvalidArgumentException $e) { echo 'wrap: ', $e->getMessage(), "\n"; }
try { new LimitIterator(new ArrayIterator(array(1)), -1); } catch (OutOfRangeException $e) { echo 'limit: ', $e->getMessage(), "\n"; }
$lim = new LimitIterator(new ArrayIterator(array(1, 2, 3, 4)), 1, 2);
try { $lim->seek(0); } catch (OutOfBoundsException $e) { echo 'below: ', $e->getMessage(), "\n"; }
$ai = new ArrayIterator(array(1, 2));
try { $ai->seek(5); } catch (OutOfBoundsException $e) { echo 'seek: ', $e->getMessage(), "\n"; }
$ao = new ArrayObject(array());
try { $ao[''] = 1; } catch (InvalidArgumentException $e) { echo 'offset: ', $e->getMessage(), "\n"; }
class Bad implements IteratorAggregate { function getIterator() { return 5; } }
try { foreach (new Bad() as $v) {} } catch (Exception $e) { echo 'aggregate: ', get_class($e), ' ', $e->getMessage(), "\n"; }
