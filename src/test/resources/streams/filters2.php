<?php
// A refused user filter, a user filter that drops a bucket, strip_tags over tags that span lines,
// the severity a notification callback gets, and what a write filter emits when the stream closes.
class refuse_filter extends php_user_filter {
	function onCreate() { return false; }
}
class drop_filter extends php_user_filter {
	function filter($in, $out, &$consumed, $closing) {
		while ($bucket = stream_bucket_make_writeable($in)) {
			$consumed += $bucket->datalen;
			if ($bucket->data != "x\n") stream_bucket_append($out, $bucket);
		}
		return PSFS_PASS_ON;
	}
}
stream_filter_register("refuse", "refuse_filter");
stream_filter_register("drop", "drop_filter");
$h = fopen("u.txt", "w");
var_dump(is_resource(stream_filter_append($h, "refuse")));
stream_filter_append($h, "drop");
fwrite($h, "keep this\n");
fwrite($h, "x\n");
fwrite($h, "keep\n");
fclose($h);
var_dump(file_get_contents("u.txt"));
$h = fopen("u.txt", "w");
stream_filter_append($h, "string.strip_tags");
fwrite($h, "<p class=\"x\"\n id=\"y\">Hello</p> <a\nhref=\"z\">World</a>\n");
fclose($h);
function stream_notification_callback($code, $severity, $message, $messageCode, $done, $max) {
	var_dump($severity === STREAM_NOTIFY_SEVERITY_INFO);
}
var_dump(file_get_contents("u.txt", false, stream_context_create(array(), array("notification" => "stream_notification_callback"))));
$h = fopen("u.txt", "w");
stream_filter_append($h, "convert.base64-encode");
fwrite($h, "abcd");
fclose($h);
var_dump(file_get_contents("u.txt"));
unlink("u.txt");
