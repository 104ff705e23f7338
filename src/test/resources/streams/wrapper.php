<?php
// A user stream wrapper over global variables, read, written and listed through fopen, opendir and friends.
class VarStream {
	private $pos;
	private $name;
	private $names;
	function stream_open($path, $mode, $options, &$opened_path) {
		$this->name = substr($path, 6);
		$this->pos = 0;
		if (!isset($GLOBALS[$this->name]) || $mode[0] == "w") $GLOBALS[$this->name] = "";
		return true;
	}
	function stream_read($count) {
		$ret = substr($GLOBALS[$this->name], $this->pos, $count);
		$this->pos += strlen($ret);
		return $ret;
	}
	function stream_write($data) {
		$v = $GLOBALS[$this->name];
		$GLOBALS[$this->name] = substr($v, 0, $this->pos) . $data . substr($v, $this->pos + strlen($data));
		$this->pos += strlen($data);
		return strlen($data);
	}
	function stream_tell() { return $this->pos; }
	function stream_eof() { return $this->pos >= strlen($GLOBALS[$this->name]); }
	function stream_seek($offset, $whence) {
		if ($whence != SEEK_SET) return false;
		$this->pos = $offset;
		return true;
	}
	function url_stat($path, $flags) {
		$name = substr($path, 6);
		return isset($GLOBALS[$name]) ? array("size" => strlen($GLOBALS[$name])) : false;
	}
	function dir_opendir($path, $options) { $this->names = array("x", "y"); return true; }
	function dir_readdir() { return $this->names ? array_shift($this->names) : false; }
	function dir_closedir() { echo "closedir\n"; $this->names = array(); return true; }
	function mkdir($path, $mode, $options) { return $options === (STREAM_MKDIR_RECURSIVE | STREAM_REPORT_ERRORS); }
	function rmdir($path, $options) { return $options === STREAM_REPORT_ERRORS; }
}
var_dump(stream_wrapper_register("var", "VarStream"), in_array("var", stream_get_wrappers()));
$myvar = "first line\nsecond line\n";
$h = fopen("var://myvar", "r+");
echo fgets($h);
fwrite($h, "SECOND");
rewind($h);
while (!feof($h)) echo "> ", fgets($h);
var_dump(feof($h));
rewind($h);
var_dump(feof($h));
fclose($h);
$big = "0123456789";
while (strlen($big) < 20000) $big .= $big;
$h = fopen("var://big", "r");
for ($n = 0; !feof($h); $n += strlen(fread($h, 1000)));
fclose($h);
var_dump($n, strlen(file_get_contents("var://big")));
$d = opendir("var://dir");
while (($e = readdir($d)) !== false) echo "[$e]";
closedir($d);
var_dump(mkdir("var://a/b", 0777, true));
var_dump(file_put_contents("var://other", "written through the wrapper"));
echo $other, "\n", file_get_contents("var://other"), "\n";
$st = stat("var://other");
var_dump($st["size"], filesize("var://big"), stream_wrapper_unregister("var"), @fopen("var://myvar", "r"));
class VarStream2 extends VarStream {
	function url_stat($path, $flags) { $GLOBALS["statflags"] = $flags; return array("size" => 7); }
}
var_dump(stream_wrapper_register("var", "VarStream2"), filesize("var://big"), rmdir("var://a"));
var_dump(is_link("var://myvar"));
var_dump($statflags);
$h = fopen("var://part", "w");
var_dump(fwrite($h, "abcdef", 3), $part);
$h = fopen("var://coded", "w");
fwrite($h, "start ");
$f = stream_filter_append($h, "convert.base64-encode", STREAM_FILTER_WRITE);
fwrite($h, "abcd");
stream_filter_remove($f);
fwrite($h, "!");
var_dump($coded);
$h = fopen("var://two", "w");
stream_filter_append($h, "string.toupper", STREAM_FILTER_WRITE);
stream_filter_append($h, "string.rot13", STREAM_FILTER_WRITE);
fwrite($h, "ab");
fwrite($h, "cde");
var_dump($two);
