<?php
// PDO with the PDO_JDBC_DERBY driver on an embedded Derby database in memory.
$db = new PDO("jdbc:derby:memory:pdojobs;create=true");
include dirname(__FILE__) . "/pdo.inc";

echo "numeric\n";
$db->exec("CREATE TABLE prices (amount NUMERIC(10,2), tax DECIMAL(10,2), stamp TIMESTAMP)");
$price = $db->prepare("INSERT INTO prices (amount, tax, stamp) VALUES (?, ?, TIMESTAMP('2024-01-02 03:04:05.005'))");
$amount = 12.75;
$price->bindParam(1, $amount);
$price->bindValue(2, "");
var_dump($price->execute());
var_dump($db->query("SELECT amount, tax, stamp FROM prices")->fetch(PDO::FETCH_NUM));
