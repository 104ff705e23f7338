<?php
// The default internal handler and the memory handler keep data within the process; the user
// handler calls the script's functions in order; session_decode fills $_SESSION.
echo session_module_name(), "\n";
session_id('i1');
session_start();
$_SESSION['kept'] = 'yes';
session_write_close();
$_SESSION = array();
session_start();
echo $_SESSION['kept'], "\n";
session_write_close();
$store = array('u1' => 'n|i:41;');
function s_open($path, $name) { echo "open $name\n"; return true; }
function s_close() { echo "close\n"; return true; }
function s_read($id) { global $store; echo "read $id\n"; return isset($store[$id]) ? $store[$id] : ''; }
function s_write($id, $data) { global $store; echo "write $id $data\n"; $store[$id] = $data; return true; }
function s_destroy($id) { echo "destroy $id\n"; return true; }
function s_gc($max) { return true; }
var_dump(session_set_save_handler('s_open', 's_close', 's_read', 's_write', 's_destroy', 's_gc'));
echo session_module_name(), "\n";
session_id('u1');
session_start();
$_SESSION['n']++;
echo $_SESSION['n'], "\n";
session_write_close();
echo $store['u1'], "\n";
unset($_SESSION);
session_start();
echo $_SESSION['n'], "\n";
session_write_close();
session_module_name('memory');
echo session_module_name(), "\n";
session_id('m1');
session_start();
$_SESSION['x'] = array(1, 2);
session_write_close();
$_SESSION = array();
session_start();
echo count($_SESSION['x']), ' ', session_id(), "\n";
var_dump(session_decode('a|i:5;b|s:2:"hi";'));
echo $_SESSION['a'], ' ', $_SESSION['b'], ' ', count($_SESSION), "\n";
session_unset();
echo count($_SESSION), "\n";
