<?php
function add($a, $b = 10) { return $a + $b; }
function inc(&$x) { $x++; }
function counter() { static $c = 0; return ++$c; }
function fact($n) { return $n <= 1 ? 1 : $n * fact($n - 1); }
$g = 5;
static $ratio = 2.5;
function useGlobal() { global $g; $g = $g * 2; return $g; }
echo add(1), " ", add(1, 2), "\n";
$v = 1; inc($v); echo $v, "\n";
counter(); counter(); echo counter(), "\n";
echo fact(10), " ", $ratio, "\n";
echo useGlobal(), " ", $g, " ", $GLOBALS["g"], "\n";
$f = "add"; echo $f(2, 3), "\n";
echo call_user_func("add", 4, 5), " ", substr("abcdef", 1, 3), " ", str_replace("a", "o", "banana"), " ", strlen("php"), "\n";
$m = array_map("fact", array(1, 2, 3, 4));
echo $m[0], ",", $m[3], " ", array_sum(array(1, 2, 3)), " ", max(4, 9, 2), "\n";
class A {}
function g(A $a) {}
function h(array $a) {}
function hint($no, $str, $file, $line) { echo $no, " ", str_replace(__FILE__, "F", $str), " ", basename($file), ":", $line, "\n"; }
set_error_handler('hint');
g(new stdClass); h(5);
