<?php
class MyEx extends Exception {}
function thrower($x) { if ($x) throw new MyEx("bad " . $x); return "ok"; }
try {
    echo thrower(0), "\n";
    echo thrower(1), "\n";
} catch (MyEx $e) {
    echo "caught ", $e->getMessage(), "\n";
}
try {
    try { throw new Exception("inner"); }
    catch (MyEx $e) { echo "wrong\n"; }
} catch (Exception $e) { echo "outer ", $e->getMessage(), "\n"; }
$r = eval('return 6 * 7;');
echo $r, "\n";
$x = require dirname(__FILE__) . "/included.inc";
echo $x, " ", included_function(), "\n";
var_dump(include_once dirname(__FILE__) . "/included.inc");
var_dump(include dirname(__FILE__) . "/noreturn.inc");
function leave() {
    for ($i = 0; $i < 3; $i++) {
        try { if ($i == 1) break; echo $i; } catch (Exception $e) { echo "stale"; }
    }
    throw new Exception("out");
}
try { leave(); } catch (Exception $e) { echo " ", $e->getMessage(), "\n"; }
function errthrow($no, $str) { throw new Exception("handler $str"); }
set_error_handler('errthrow');
try { trigger_error('first'); } catch (Exception $e) { echo $e->getMessage(), "\n"; }
try { trigger_error('second'); } catch (Exception $e) { echo $e->getMessage(), "\n"; }
restore_error_handler();
function quiet() { throw new Exception("quiet"); }
$level = error_reporting();
try { @quiet(); } catch (Exception $e) { var_dump(error_reporting() == $level); }
function last($e) { global $level; var_dump(error_reporting() == $level); }
set_exception_handler('last');
@quiet();
