<?php
error_reporting(E_ALL);
function sum() { $args = func_get_args(); echo func_num_args(), ' args, first ', func_get_arg(0), "\n"; return array_sum($args); }
echo call_user_func_array('sum', array(1, 2, 3)), "\n";
echo call_user_func('sum', 4, 5), "\n";
class M {
    public $base = 100;
    function add($x) { return $this->base + $x; }
    static function twice($x) { return 2 * $x; }
    function __call($name, $args) { return "$name(" . count($args) . ")"; }
}
$m = new M();
echo call_user_func_array(array($m, 'add'), array(5)), ' ', call_user_func(array('M', 'twice'), 21), ' ',
    call_user_func('M::twice', 4), ' ', call_user_func_array(array($m, 'magic'), array(1, 2)), "\n";
function byref(&$v) { $v .= '!'; }
$s = 'hi'; call_user_func_array('byref', array(&$s)); echo $s, "\n";
$f = create_function('$a,$b', 'return $a * $b;');
echo call_user_func($f, 6, 7), ' ', $f(2, 3), "\n";
function handler($no, $str) { echo "handled $no: $str\n"; return true; }
var_dump(set_error_handler('handler'));
trigger_error('custom', E_USER_WARNING);
echo $undefined;
restore_error_handler();
var_dump(call_user_func('nosuch'));
var_dump(func_get_args());
try { throw new Exception('caught', 42); } catch (Exception $e) { echo get_class($e), ' ', $e->getMessage(), ' ', $e->getCode(), ' ', $e->getLine(), ' ', $e->getTraceAsString(), "\n"; }
function bt($a) { ob_start(); debug_print_backtrace(); str_replace("bt(7)\n#1 ", '', ob_get_clean(), $n); echo 'backtrace from a callback: ', $n, "\n"; return $a; }
ob_start(); eval('debug_print_backtrace();'); str_replace('eval() called at [', '', ob_get_clean(), $n); echo 'backtrace in eval: ', $n, "\n";
array_map('bt', array(7));
function exh($e) { echo 'uncaught: ', $e->getMessage(), "\n"; }
set_exception_handler('exh');
register_shutdown_function('sum', 'shutdown');
throw new Exception('boom');
