<?php
var_dump(apc_store('greeting', array('hello', 42)));
var_dump(apc_fetch('greeting'));
var_dump(apc_add('greeting', 'other'));
var_dump(apc_fetch('missing', $found), $found);
apc_store('short', 'soon gone', 1);
echo apc_fetch('short'), "\n";
sleep(2);
var_dump(apc_fetch('short'));
var_dump(apc_delete('greeting'), apc_fetch('greeting'));
var_dump(apc_clear_cache('user'));
