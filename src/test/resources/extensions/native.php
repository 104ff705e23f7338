<?php
var_dump(extension_loaded('sample'), function_exists('sample_repeat'), function_exists('sample_hypot'));
var_dump(sample_repeat("ab", 3), sample_hypot(3, 4), strlen(sample_repeat("xyz", 5000)));
var_dump(sample_repeat("ab", -1));
