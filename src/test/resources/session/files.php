<?php
// The files handler across requests: run with the save path and "count" twice, then "destroy".
ini_set('session.save_handler', 'files');
session_save_path($argv[1]);
session_id('cli42');
var_dump(session_start());
echo session_module_name(), ' ', session_id(), ' ', session_name(), "\n";
if (!isset($_SESSION['count'])) { $_SESSION['count'] = 0; }
$_SESSION['count']++;
$_SESSION['seen'][] = 'run' . $_SESSION['count'];
echo $_SESSION['count'], ' ', count($_SESSION['seen']), "\n";
echo session_encode(), "\n";
if ($argv[2] == 'destroy') {
	var_dump(session_destroy());
	var_dump(file_exists($argv[1] . '/session_cli42'));
}
