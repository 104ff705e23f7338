<?php
$file = dirname(__FILE__) . '/analysed.php';
$sa = new ScriptAnalysis($file);
echo basename($sa->filename), "\n";
foreach (array('declared_functions', 'declared_classes', 'declared_methods', 'invoked_functions', 'invoked_methods',
        'invoked_class_static_methods') as $p) {
    echo $p, ':';
    foreach ($sa->$p as $v) { echo ' ', $v; }
    echo "\n";
}
echo count($sa->invoked_complex_functions), "\n";
