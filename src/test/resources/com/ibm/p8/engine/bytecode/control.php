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
