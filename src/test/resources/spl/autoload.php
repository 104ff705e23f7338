<?php
// spl_autoload_register: a function and a static method on the queue, unregistering, a bad
// callback, and spl_autoload itself finding "gadget.inc" on the include path.
function loader($c) { echo "loader($c)\n"; $f = dirname(__FILE__) . "/auto/$c.php"; if (file_exists($f)) { require $f; } }
spl_autoload_register('loader');
$w = new Widget();
echo $w->name(), "\n";
var_dump(class_exists('Nope'));
var_dump(class_exists('Quiet', false));
class Loaders { static function load($c) { echo "static load($c)\n"; } }
spl_autoload_register(array('Loaders', 'load'));
var_dump(class_exists('Other'));
echo count(spl_autoload_functions()), "\n";
spl_autoload_unregister('loader');
$left = spl_autoload_functions();
echo count($left), ' ', $left[0][0], '::', $left[0][1], "\n";
try { spl_autoload_register('no_such_fn'); } catch (LogicException $e) { echo get_class($e), ': ', $e->getMessage(), "\n"; }
try { spl_autoload_register(array('Loaders', 'nothing')); } catch (LogicException $e) { echo $e->getMessage(), "\n"; }
set_include_path(dirname(__FILE__) . '/auto');
echo spl_autoload_extensions(), "\n";
spl_autoload('Gadget');
echo Gadget::KIND, "\n";
