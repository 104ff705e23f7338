<?php
var_dump(p8_start_trace());
class Doubler { const BY = 2; function twice($x) { return $x * self::BY; } }
$d = new Doubler;
echo $d->twice(21), "\n";
var_dump(p8_stop_trace());
