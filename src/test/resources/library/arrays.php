<?php
error_reporting(E_ALL);
function show($label, $a) { echo $label, ':'; foreach ($a as $k => $v) { echo ' ', $k, '=', $v; } echo "\n"; }
$n = array(10, 9, '2', 1.5, 100);
$a = $n; sort($a); show('sort', $a);
$a = $n; sort($a, SORT_STRING); show('sort string', $a);
$a = array(3, 'b', 'a', 1); rsort($a, SORT_STRING); show('rsort string', $a);
$h = array('b' => 2, 'a' => 3, 'c' => 1, 'x10' => 0, 'x9' => 4);
$a = $h; asort($a); show('asort', $a);
$a = $h; arsort($a); show('arsort', $a);
$a = $h; ksort($a); show('ksort', $a);
$a = $h; krsort($a, SORT_STRING); show('krsort', $a);
$f = array('img12.png', 'img10.png', 'IMG2.png', 'img1.png');
$a = $f; natsort($a); show('natsort', $a);
$a = $f; natcasesort($a); show('natcasesort', $a);
function desc($x, $y) { return $x == $y ? 0 : ($x < $y ? 1 : -1); }
$a = array(3, 1, 2); usort($a, 'desc'); show('usort', $a);
$a = $h; uasort($a, 'desc'); show('uasort', $a);
$a = $h; uksort($a, 'desc'); show('uksort', $a);
$d1 = array(3, 1, 2); $d2 = array('c', 'a', 'b'); array_multisort($d1, SORT_DESC, $d2); show('multisort', $d2);
show('map', array_map('strlen', array('a', 'bb', 'ccc')));
function add($x, $y) { return $x + $y; }
show('map2', array_map('add', array(1, 2), array(10, 20)));
function odd($v) { return $v & 1; }
show('filter', array_filter(array(1, 2, 3, 4, 5), 'odd'));
show('filter0', array_filter(array(0, 1, '', 'a', null, false)));
function mark(&$v, $k, $p) { $v = $p . $k . ':' . ($v * 2); }
$a = array('x' => 1, 'y' => 2); array_walk($a, 'mark', '#'); show('walk', $a);
show('keys', array_keys($h));
show('keys of', array_keys(array(1, 2, 1, '1'), 1));
show('values', array_values($h));
show('merge', array_merge(array('a' => 1, 5 => 'x'), array('a' => 2, 9 => 'y')));
show('slice', array_slice(array(1, 2, 3, 4, 5), 1, 3));
show('slice neg', array_slice(array('a' => 1, 5 => 2, 6 => 3), -2));
show('slice keep', array_slice(array(1, 2, 3, 4), 2, 2, true));
$a = array(1, 2, 3, 4, 5); $r = array_splice($a, 1, 2, array('X', 'Y', 'Z')); show('splice', $a); show('removed', $r);
$a = array(1, 2, 3); array_splice($a, -1); show('splice end', $a);
var_dump(array_search('2', array(1, 2, 3)), array_search('2', array(1, 2, 3), true), in_array('abc', array(0)));
var_dump(array_search(1, 'x'));
var_dump(array_combine(array('a'), array(1, 2)));
echo count(array(1, array(2, 3)), COUNT_RECURSIVE), ' ', array_sum(array(1, 2.5)), ' ', array_reduce(array(1, 2, 3), 'add', 10), "\n";
$r = array(1, 2); $r[] =& $r; var_dump(array_walk_recursive($r, 'odd'));
