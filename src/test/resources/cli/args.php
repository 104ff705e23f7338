<?php
echo $argc, " ", count($argv), " ", $_SERVER['argc'], " ", $argv[0] == __FILE__ ? "self" : $argv[0];
for ($i = 1; $i < $argc; $i++) {
	echo " ", $argv[$i];
}
