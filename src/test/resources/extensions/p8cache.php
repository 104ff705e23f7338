<?php
p8cache_set('k', 'v');
var_dump(p8cache_get('k'));
p8cache_delete('k');
var_dump(p8cache_get('k'));
