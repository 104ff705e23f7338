<?php
// Renames a file into the folder given, which is on another file system, so it is copied and the source unlinked.
$to = $argv[1] . "/moved.txt";
file_put_contents("a.txt", "moved");
var_dump(rename("a.txt", $to), file_exists("a.txt"), file_get_contents($to));
