<?php
// The mysql_* functions on a MySQL or MariaDB server: arguments host:port user password database.
class Pet {
	public $name;
	public $legs;
	function label() { return $this->name . "/" . $this->legs; }
}
$link = mysql_connect($argv[1], $argv[2], $argv[3]);
var_dump(is_resource($link), mysql_select_db($argv[4], $link));
mysql_query("DROP TABLE IF EXISTS beasts", $link);
var_dump(mysql_query("CREATE TABLE beasts (id INT NOT NULL PRIMARY KEY, name VARCHAR(20), legs INT) ENGINE=InnoDB", $link));
foreach (array(array(1, "cat", 4), array(2, "hen's", 2), array(3, "snake", 0)) as $row) {
	$sql = "INSERT INTO beasts (id, name, legs) VALUES (" . intval($row[0]) . ", '"
		. mysql_real_escape_string($row[1], $link) . "', " . intval($row[2]) . ")";
	var_dump(mysql_query($sql, $link), mysql_affected_rows($link));
}
$result = mysql_query("SELECT id, name, legs FROM beasts ORDER BY id", $link);
var_dump(mysql_num_rows($result), mysql_num_fields($result), mysql_field_name($result, 1));
echo "row\n"; var_dump(mysql_fetch_row($result));
echo "assoc\n"; var_dump(mysql_fetch_assoc($result));
echo "both\n"; var_dump(mysql_fetch_array($result, MYSQL_BOTH));
var_dump(mysql_fetch_array($result));
echo "num\n";
mysql_data_seek($result, 0);
var_dump(mysql_fetch_array($result, MYSQL_NUM));
echo "object\n"; var_dump(mysql_fetch_object($result));
$pet = mysql_fetch_object($result, "Pet");
var_dump(get_class($pet), $pet->label());
echo "result\n"; var_dump(mysql_result($result, 0, "name"), mysql_result($result, 2, 2));
var_dump(mysql_free_result($result));

echo "update\n";
var_dump(mysql_query("UPDATE beasts SET legs = legs + 100 WHERE legs < 3", $link), mysql_affected_rows($link));
$count = mysql_query("SELECT COUNT(*) FROM beasts", $link);
var_dump(mysql_result($count, 0));

echo "rollback\n";
var_dump(mysql_query("START TRANSACTION", $link));
var_dump(mysql_query("DELETE FROM beasts WHERE id > 1", $link), mysql_affected_rows($link));
var_dump(mysql_result(mysql_query("SELECT COUNT(*) FROM beasts", $link), 0));
var_dump(mysql_query("ROLLBACK", $link));
var_dump(mysql_result(mysql_query("SELECT COUNT(*) FROM beasts", $link), 0));

echo "error\n";
var_dump(mysql_query("SELECT * FROM no_such_table", $link));
var_dump(mysql_errno($link), str_replace($argv[4], "DB", mysql_error($link)));
var_dump(mysql_query("INSERT INTO beasts (id, name, legs) VALUES (1, 'dup', 1)", $link));
var_dump(mysql_errno(), mysql_error() != "");
echo "values\n";
var_dump(mysql_query("CREATE TEMPORARY TABLE kinds (f FLOAT, at DATETIME(3), s VARCHAR(4), b VARBINARY(4))", $link));
var_dump(mysql_query("INSERT INTO kinds VALUES (0.1, '2020-01-02 03:04:05.005', 'a\\\\', 'b\xff')", $link));
var_dump(mysql_fetch_row(mysql_query("SELECT f, at, s, HEX(b) FROM kinds", $link)));
$tables = mysql_list_tables($argv[4], $link);
for ($i = 0; $i < mysql_num_rows($tables); $i++) {
	if (mysql_tablename($tables, $i) == "beasts") echo "beasts listed\n";
}
var_dump(mysql_close($link));
