<?php
eval('return 1 }');
eval("\$a = array(1,\n 2;");
eval('if (1) {');
eval('class A { public function }');
echo "still running\n";
