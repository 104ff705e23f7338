<?php
// PDO with the PDO_JDBC_DB2 driver: the DB2 driver stand-in keeps the database in embedded Derby.
$db = new PDO("jdbc:db2:memory:pdojobs", "db2inst1", "secret");
include dirname(__FILE__) . "/pdo.inc";
