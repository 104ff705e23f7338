<?php
// PDO with the PDO_JDBC_DERBY driver on an embedded Derby database in memory.
$db = new PDO("jdbc:derby:memory:pdojobs;create=true");
include dirname(__FILE__) . "/pdo.inc";
