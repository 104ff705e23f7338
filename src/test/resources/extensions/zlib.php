<?php
$file = $argv[1];
$gz = gzopen($file, 'w9');
gzwrite($gz, "first line\n");
gzwrite($gz, "second line\n");
gzclose($gz);
echo bin2hex(substr(file_get_contents($file), 0, 2)), "\n";
$gz = gzopen($file, 'r');
echo gzread($gz, 6), "|", gzgets($gz);
gzclose($gz);
$lines = gzfile($file);
echo count($lines), ":", $lines[1];
readgzfile($file);
echo file_get_contents('compress.zlib://' . $file);
$gz = gzopen($file, 'a');
gzwrite($gz, "third line\n");
gzclose($gz);
$lines = gzfile($file);
echo count($lines), ":", $lines[2];
