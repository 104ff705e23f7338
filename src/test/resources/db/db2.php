<?php
// The db2_* functions (ibm_db2) on the DB2 driver stand-in, which keeps the database in embedded Derby.
class Pet {
	public $NAME;
	public $LEGS;
	function label() { return $this->NAME . "/" . $this->LEGS; }
}
$conn = db2_connect("memory:db2jobs", "db2inst1", "secret");
var_dump(is_resource($conn));
var_dump(db2_exec($conn, "CREATE TABLE beasts (id INT NOT NULL PRIMARY KEY, name VARCHAR(20), legs INT)") !== false);
$insert = db2_prepare($conn, "INSERT INTO beasts (id, name, legs) VALUES (?, ?, ?)");
foreach (array(array(1, "cat", 4), array(2, "hen", 2), array(3, "snake", 0)) as $row) {
	var_dump(db2_execute($insert, $row), db2_num_rows($insert));
}
$id = 4; $name = "ant"; $legs = 6;
db2_bind_param($insert, 1, "id");
db2_bind_param($insert, 2, "name");
db2_bind_param($insert, 3, "legs");
var_dump(db2_execute($insert));

$select = db2_prepare($conn, "SELECT id, name, legs FROM beasts WHERE id >= ? ORDER BY id");
db2_execute($select, array(1));
echo "assoc\n"; var_dump(db2_fetch_assoc($select));
echo "num\n"; var_dump(db2_fetch_array($select));
echo "both\n"; var_dump(db2_fetch_both($select));
echo "object\n"; var_dump(db2_fetch_object($select));
echo "row\n";
db2_execute($select, array(2));
while (db2_fetch_row($select)) {
	echo db2_result($select, 1), "=", db2_result($select, "LEGS"), "\n";
}
var_dump(db2_num_fields($select), db2_field_name($select, 1));

echo "update\n";
$update = db2_prepare($conn, "UPDATE beasts SET legs = legs + ? WHERE legs < ?");
var_dump(db2_execute($update, array(100, 3)), db2_num_rows($update));
$count = db2_exec($conn, "SELECT COUNT(*) FROM beasts");
var_dump(db2_fetch_array($count));

echo "rollback\n";
var_dump(db2_autocommit($conn, DB2_AUTOCOMMIT_OFF), db2_autocommit($conn));
$delete = db2_prepare($conn, "DELETE FROM beasts WHERE id > ?");
var_dump(db2_execute($delete, array(1)), db2_num_rows($delete));
var_dump(db2_rollback($conn));
$count = db2_exec($conn, "SELECT COUNT(*) FROM beasts");
var_dump(db2_fetch_array($count));
var_dump(db2_autocommit($conn, DB2_AUTOCOMMIT_ON));

echo "error\n";
$bad = db2_prepare($conn, "SELECT * FROM no_such_table");
var_dump(db2_execute($bad), db2_stmt_error($bad), db2_stmt_errormsg($bad));
var_dump(db2_exec($conn, "SELECT nothing FROM beasts"), db2_stmt_error(), db2_stmt_errormsg());
$dup = db2_prepare($conn, "INSERT INTO beasts (id, name, legs) VALUES (?, ?, ?)");
var_dump(db2_execute($dup, array(1, "dup", 1)));
var_dump(db2_stmt_error($dup), db2_stmt_errormsg($dup) != "");
echo "bind\n";
var_dump(db2_execute($dup, array(9, 42, 0)));
var_dump(db2_fetch_array(db2_exec($conn, "SELECT name FROM beasts WHERE id = 9")));
$keyed = db2_connect("DATABASE=memory:db2jobs;HOSTNAME=localhost;PORT=50000", "db2inst1", "secret");
var_dump(db2_fetch_array(db2_exec($keyed, "SELECT COUNT(*) FROM beasts")));
var_dump(db2_close($conn));
