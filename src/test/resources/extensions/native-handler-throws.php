<?php
function fail($number, $text) { throw new Exception($text); }
set_error_handler('fail');
for ($i = 0; $i < 500; $i++) {
	try { sample_repeat("ab", -1); } catch (Exception $e) { $caught = $e->getMessage(); }
}
restore_error_handler();
var_dump($caught, sample_repeat("ab", 2));
