<?php
echo "before\n";
$program = new CICSProgram('DFH0XCMN');
$program->link();
echo "after\n";
