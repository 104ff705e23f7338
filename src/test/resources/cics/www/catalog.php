<?php
// The commarea's text fields come back padded with blanks: cut them (no native trim here).
function unpad($text) {
    while (strlen($text) > 0 && substr($text, -1) == ' ') {
        $text = substr($text, 0, -1);
    }
    return $text;
}
java_import('sample.DFH0XCMN');
$commarea = new DFH0XCMN();
$commarea->setCaRequestId('01INQS');
$commarea->setCaItemRefReq((int) zget('/request/params/item', '7'));
$program = new CICSProgram('DFH0XCMN');
$program->link($commarea);
echo $commarea->getCaReturnCode(), ' ', unpad($commarea->getCaResponseMessage()), "\n";
echo unpad($commarea->getCaSnglDescription()), ' stock ', $commarea->getInSnglStock(), "\n";
foreach (zlist('/request/params') as $i => $name) {
    echo $i ? ',' : '', $name;
}
echo ' ', zget('/request/params/none', 'default'), "\n";
try {
    $missing = new CICSProgram('NOSUCHPG');
    $missing->link($commarea);
} catch (CICSException $e) {
    echo 'caught ', get_class($e), "\n";
}
CICSTask::commit();
CICSTask::rollback();
