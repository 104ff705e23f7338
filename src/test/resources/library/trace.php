<?php
error_reporting(E_ALL);
var_dump(p8_set_trace_level('FINEST'), p8_set_component_trace_level('Runtime', 'FINE'), p8_start_trace());
function traced_fn_marker($x) { return $x * 2; }
echo traced_fn_marker(21), "\n";
var_dump(p8_stop_trace());
$files = glob(getcwd() . '/p8trace*');
echo count($files), ' ', filesize($files[0]) > 0 ? 'written' : 'empty', "\n";
str_replace('traced_fn_marker', '', file_get_contents($files[0]), $found);
echo $found, "\n";
var_dump(p8_set_trace_level('LOUD'), p8_set_component_trace_level('Nothing', 'FINE'), p8_start_trace(1));
