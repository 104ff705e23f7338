<?php
var_dump(apc_store('greeting', array('hello', 42)));
var_dump(apc_fetch('greeting'));
var_dump(apc_add('greeting', 'other'));
var_dump(apc_fetch('missing', $found), $found);
apc_store('short', 'soon gone', 1);
apc_store('reused', 'old', 1);
apc_store('kept', 'first', 1);
apc_store('kept', 'stays');
echo apc_fetch('short'), "\n";
sleep(2);
var_dump(apc_add('reused', 'again'));
var_dump(apc_fetch('short'));
echo apc_fetch('reused'), " ", apc_fetch('kept'), "\n";
var_dump(apc_delete('greeting'), apc_fetch('greeting'));
var_dump(apc_clear_cache('user'));
