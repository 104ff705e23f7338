<?php
// PDO with the PDO_JDBC_DB2 driver: the extension loads the DB2 JDBC driver, which takes the jdbc:db2 DSN
// with its user and password (the driver's stand-in keeps the database in embedded Derby).
$db = new PDO("jdbc:db2:memory:pdojobs", "db2inst1", "secret");
var_dump($db->exec("CREATE TABLE pets (id INT)"), $db->exec("INSERT INTO pets VALUES (7)"));
var_dump($db->query("SELECT id FROM pets")->fetchColumn());
