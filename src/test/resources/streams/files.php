<?php
// Writes, reads, appends, seeks and locks a file in the working directory.
function show() {
	$line = "";
	foreach (func_get_args() as $value) $line .= ($line === "" ? "" : " ") . var_export($value, true);
	echo $line, "\n";
}
$f = "a.txt";
$h = fopen($f, "w");
show(fwrite($h, "line one\nline two\n"), fclose($h));
$h = fopen($f, "a");
fputs($h, "line three\n");
fclose($h);
$h = fopen($f, "r");
while (($l = fgets($h)) !== false) echo "got: $l";
show(feof($h), fseek($h, 5), fread($h, 3), ftell($h));
fseek($h, -6, SEEK_END);
show(fread($h, 5), rewind($h), fgetc($h));
fseek($h, 2, SEEK_CUR);
show(fgets($h, 4), fstat($h) !== false);
fclose($h);
$h = fopen($f, "r+");
show(flock($h, LOCK_EX), flock($h, LOCK_UN), flock($h, LOCK_SH | LOCK_NB), ftruncate($h, 4));
fclose($h);
show(file_get_contents($f), file_put_contents($f, "yz", FILE_APPEND), file($f));
show(copy($f, "b.txt"), filesize("b.txt"), unlink($f), unlink("b.txt"), file_exists($f));
$h = fopen("no/such/file.txt", "r");
show($h, @file_get_contents("nofile.txt"), @filesize("nofile.txt"), @unlink("nofile.txt"));
// As in PHP 5, feof turns true on the read that finds the end: the loop's last fgets gives false; fread there gives "".
file_put_contents($f, "x\ny\n");
$h = fopen($f, "r");
for ($n = 0; !feof($h); $n++) $last = fgets($h);
show($n, $last, fread($h, 3), feof($h), fclose($h), unlink($f));
