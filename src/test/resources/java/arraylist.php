<?php
// java_import of java.util.ArrayList: calls, iteration, a Java exception, and a class that is not there.
var_dump(java_import('java.util.ArrayList'));
$list = new ArrayList();
$list->add('alpha');
$list->add('beta');
$list->add(42);
echo get_class($list), ' ', $list->size(), "\n";
echo $list->get(0), ' ', $list->get(2), "\n";
foreach ($list as $i => $v) { echo "$i:$v "; }
echo "\n";
var_dump($list->contains('beta'), $list->isEmpty());
$list->remove('alpha');
echo $list->size(), ' ', $list->get(0), "\n";
try { $list->get(10); } catch (Exception $e) { echo get_class($e), "\n"; }
var_dump(java_import('no.such.Clazz'));
// unset of a list position removes that position, though an equal or a null value sits elsewhere.
$list->add('beta'); $list->add(null); $list->add(7);
unset($list[2]); unset($list[2]);
foreach ($list as $i => $v) { echo "$i:", var_export($v, true), " "; }
echo "\n";
$point = new Java('java.awt.Point', 3, 4);
var_dump(isset($point->x), isset($point->z));
$half = new BigDecimal('0.5');
$big = new BigInteger('4294967296');
var_dump((bool) $half, (bool) $big);
