<?php
function twice($x) { return $x * 2; }
echo groovy_eval('6 * 7'), "\n";
foreach (groovy_eval('1..4') as $v) {
    echo $v;
}
echo "\n";
$closure = groovy_create_closure('twice');
echo $closure->call(21), "\n";
