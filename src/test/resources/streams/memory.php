<?php
// Reads a CSV file and copies through php://memory and php://temp.
function show() {
	$line = "";
	foreach (func_get_args() as $value) $line .= ($line === "" ? "" : " ") . var_export($value, true);
	echo $line, "\n";
}
file_put_contents("in.csv", "name,qty,note\n\"Smith, J\",3,\"say \"\"hi\"\"\"\nlast,,x\n");
$h = fopen("in.csv", "r");
while (($row = fgetcsv($h)) !== false) echo count($row), ":", $row[0], "|", $row[1], "|", $row[2], "\n";
fclose($h);
$h = fopen("in.csv", "r");
$m = fopen("php://memory", "w+");
show(stream_copy_to_stream($h, $m));
fclose($h);
rewind($m);
echo fgets($m);
fwrite($m, "tail\n");
rewind($m);
echo stream_get_contents($m), "--\n";
fclose($m);
$t = fopen("php://temp/maxmemory:16", "w+");
fwrite($t, "0123456789abcdefghijklmnopqrstuvwxyz\n");
fputcsv($t, array("a b", "c,d", 'e"f'));
rewind($t);
$m = fopen("PHP://TEMP", "r+");
show(fread($m, 10), feof($m), stream_copy_to_stream($t, $m, 10, 26));
fseek($m, 0);
show(fread($m, 100), fgets($t), fgets($t));
fclose($t);
show(@fopen("php://nothing", "r"));
show(@unlink("php://memory"), @rename("php://memory", "php://temp"), rename("in.csv", "php://memory"));
unlink("in.csv");
$m = fopen("php://memory", "w+");
fwrite($m, "one\n\nthree\n");
rewind($m);
show(stream_get_line($m, 100, "\n"), (string) stream_get_line($m, 100, "\n"), stream_get_line($m, 100, "\n"));
$m = fopen("php://memory", "w+");
fwrite($m, "abc");
show(fseek($m, 10), fread($m, 5), fseek($m, -1), ftell($m), fseek($m, -20, SEEK_END), ftell($m));
fclose($m);
$m = fopen("php://memory", "r");
show(fwrite($m, "abc"), fread($m, 3));
