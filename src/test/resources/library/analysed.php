<?php
function f($a) { return strlen($a); }
class K { function m() { f(1); $this->m(); K::s(); } static function s() {} }
$x = 'f';
$x(2);
