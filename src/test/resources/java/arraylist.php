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
