<?php
function bye() { echo "shutdown ran\n"; }
register_shutdown_function('bye');
ob_start();
echo "buffered\n";
nothere();
