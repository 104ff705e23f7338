<?php
// Creates, lists and removes directories; file tests, times, modes, rename, glob and tempnam.
function show() {
	$line = "";
	foreach (func_get_args() as $value) $line .= ($line === "" ? "" : " ") . var_export($value, true);
	echo $line, "\n";
}
function listing($names) {
	$line = "";
	foreach ($names as $name) $line .= "[$name]";
	return $line;
}
show(mkdir("d1/d2/d3", 0755, true), @mkdir("d1"), is_dir("d1/d2"), is_file("d1/d2"), file_exists("d1/d2/d3"));
file_put_contents("d1/a.txt", "12345");
show(touch("d1/b.txt"), is_file("d1/a.txt"), is_dir("d1/a.txt"), filesize("d1/a.txt"));
show(touch("d1/a.txt", 1000000000), filemtime("d1/a.txt"), chmod("d1/a.txt", 0600));
clearstatcache();
show(fileperms("d1/a.txt") & 0777, rename("d1/b.txt", "d1/c.txt"), file_exists("d1/b.txt"), file_exists("d1/c.txt"));
echo listing(glob("d1/*.txt")), listing(glob("d1/*", GLOB_ONLYDIR)), listing(glob("d1/*.none")), "\n";
echo listing(scandir("d1")), listing(scandir("d1", 1)), "\n";
$h = opendir("d1");
$names = array();
while (($e = readdir($h)) !== false) $names[] = $e;
sort($names);
rewinddir($h);
echo listing($names), " ", readdir($h) !== false ? "again" : "none", "\n";
closedir($h);
$d = dir("d1");
$n = 0;
while (false !== ($e = $d->read())) $n++;
$d->rewind();
show(get_class($d), $d->path, $n, $d->read() !== false, readdir($d->handle) !== false);
$d->close();
$top = getcwd();
show(chdir("d1"), basename(getcwd()), file_exists("a.txt"), dirname("d1/d2/x.txt"), basename("d1/x.txt", ".txt"));
show(symlink("a.txt", "ln"), basename(readlink("ln")), basename(readlink(getcwd() . "/ln")), unlink("ln"), file_exists("a.txt"));
chdir($top);
$t = tempnam(".", "pre");
show(file_exists($t), substr(basename($t), 0, 3), unlink($t), file_exists($t));
show(@opendir("nodir"), @rmdir("nodir"), @rmdir("d1"));
show(unlink("d1/a.txt"), unlink("d1/c.txt"), rmdir("d1/d2/d3"), rmdir("d1/d2"), rmdir("d1"), is_dir("d1"));
