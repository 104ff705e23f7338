<?php
function fail($m) { throw new Exception($m); }
echo "before\n";
try { fail("caught"); } catch (Exception $e) { echo $e->getMessage(), "\n"; }
fail("boom");
echo "after\n";
