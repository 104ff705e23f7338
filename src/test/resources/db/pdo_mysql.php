<?php
// PDO with the PDO_JDBC_MYSQL driver on a MySQL or MariaDB server: arguments JDBC-URL user password.
$db = new PDO($argv[1], $argv[2], $argv[3]);
$db->exec("DROP TABLE IF EXISTS pets");
include dirname(__FILE__) . "/pdo.inc";
$st = $db->prepare('SELECT name FROM pets WHERE name <> "12:30" AND legs > :legs ORDER BY id');
var_dump($st->execute(array(":legs" => 3)), $st->fetchColumn());
