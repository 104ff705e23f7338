<?php
echo "start\n";
$a = array();
echo $a['none'];
echo 1 / 0, "\n";
nothere();
echo "not reached\n";
