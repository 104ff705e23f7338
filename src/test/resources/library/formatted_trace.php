<?php
var_dump(p8_start_trace());
class Doubler { function twice($x) { return $x * 2; } }
$d = new Doubler;
echo $d->twice(21), "\n";
var_dump(p8_stop_trace());
