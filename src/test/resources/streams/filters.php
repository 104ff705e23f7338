<?php
// Built-in filters and a user filter (php_user_filter subclass) on reads and writes.
class marker_filter extends php_user_filter {
	public $seen = 0;
	function onCreate() { echo "[create]\n"; return true; }
	function filter($in, $out, &$consumed, $closing) {
		while ($bucket = stream_bucket_make_writeable($in)) {
			$bucket->data = str_replace("a", "[A]", $bucket->data);
			$consumed += $bucket->datalen;
			$this->seen += $bucket->datalen;
			stream_bucket_append($out, $bucket);
		}
		if ($closing) echo "[closing after ", $this->seen, "]\n";
		return PSFS_PASS_ON;
	}
	function onClose() { echo "[close]\n"; }
}
var_dump(stream_filter_register("marker", "marker_filter"));
var_dump(in_array("marker", stream_get_filters()), in_array("string.toupper", stream_get_filters()));
$h = fopen("f.txt", "w+");
$f = stream_filter_append($h, "string.toupper", STREAM_FILTER_WRITE);
fwrite($h, "banana split\n");
var_dump(stream_filter_remove($f));
fwrite($h, "banana split\n");
rewind($h);
stream_filter_append($h, "marker", STREAM_FILTER_READ);
echo fread($h, 100);
fclose($h);
echo file_get_contents("f.txt");
$h = fopen("f.txt", "r");
stream_filter_prepend($h, "string.rot13");
stream_filter_append($h, "string.tolower");
echo fgets($h);
fclose($h);
$h = fopen("f.txt", "a");
stream_filter_append($h, "marker");
fwrite($h, "cabana\n");
fclose($h);
echo file_get_contents("f.txt");
var_dump(is_resource(stream_filter_append(fopen("f.txt", "r"), "no.such")));
unlink("f.txt");
// Output past the 8 KB read and scratch buffers: a growing read filter, a large filtered write.
$s = "a"; for ($i = 0; $i < 13; $i++) $s .= $s;
file_put_contents("big.txt", $s);
$h = fopen("big.txt", "r");
stream_filter_append($h, "marker");
$r = stream_get_contents($h);
fclose($h);
var_dump(strlen($r), substr($r, -6));
$h = fopen("big.txt", "w");
stream_filter_append($h, "string.toupper");
var_dump(fwrite($h, $s . $s));
fclose($h);
var_dump(filesize("big.txt"), substr(file_get_contents("big.txt"), 0, 2));
unlink("big.txt");
