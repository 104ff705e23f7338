<?php
var_dump(is_string(javaThreadName()));
$heap = javaHeapStats();
echo count($heap), " ", $heap[0] <= $heap[1] ? "ok" : "bad", "\n";
javaGC();
echo count(javaGCStats()) % 3, "\n";
javaExit(3);
echo "not reached\n";
