<?php
for ($i = 0; $i < 5; $i++) {
    if ($i == 1) continue;
    elseif ($i == 4) break;
    else echo $i;
}
echo "\n";
$n = 0;
while (true) { $n++; if ($n > 3) break; }
do { $n--; } while ($n > 0);
echo $n, "\n";
for ($i = 0; $i < 3; $i++) {
    for ($j = 0; $j < 3; $j++) {
        if ($j == 1) continue 2;
        if ($i == 2) break 2;
        echo "$i$j ";
    }
}
echo "\n";
foreach (array("a", 2, 3.5, null) as $v) {
    switch ($v) {
        case "a": echo "A"; break;
        case 2: echo "two";
        case 3: echo "three"; break;
        default: echo "other";
    }
}
echo "\n";
for ($i = 0; $i < 3; $i++) {
    if ($i == 0) {
        abstract class LoopShape { abstract function area(); }
    }
    if ($i == 1) break;
    echo "shape $i ";
}
echo class_exists("LoopShape") ? "declared" : "missing", "\n";
$t = 0;
function tk() { global $t; $t++; if ($t == 2) throw new Exception("tick"); }
register_tick_function('tk');
declare(ticks=1) {
    try { $a = 1; $a = 2; $a = 3; } catch (Exception $e) { echo "caught ", $e->getMessage(), " "; }
    $t = 10; $a = 4;
}
echo $t > 10 ? "ticking" : "stopped", "\n";
$t = 2;
declare(ticks=3) {
    $a = 1; $a = 2;
    declare(ticks=1) { $b = 1; $b = 2; }
}
unregister_tick_function('tk');
echo $t, "\n";
