<?php
$obj = new TraversableClass();
foreach ($obj as $key => $value) {
    echo "$key=$value\n";
}
