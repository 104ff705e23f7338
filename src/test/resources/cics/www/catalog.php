<?php
java_import('sample.DFH0XCMN');
$commarea = new DFH0XCMN();
$commarea->setCaRequestId('01INQS');
$commarea->setCaItemRefReq((int) zget('/request/params/item', '7'));
$program = new CICSProgram('DFH0XCMN');
$program->link($commarea);
echo $commarea->getCaReturnCode(), ' ', trim($commarea->getCaResponseMessage()), "\n";
echo trim($commarea->getCaSnglDescription()), ' stock ', $commarea->getInSnglStock(), "\n";
echo implode(',', zlist('/request/params')), ' ', zget('/request/params/none', 'default'), "\n";
try {
    $missing = new CICSProgram('NOSUCHPG');
    $missing->link($commarea);
} catch (CICSException $e) {
    echo 'caught ', get_class($e), "\n";
}
