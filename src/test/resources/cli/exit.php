<?php
function leave($how) {
	ob_start();
	echo "buffered\n";
	if ($how == "text") {
		exit("bye\n");
	}
	exit((int) $how);
}
leave($argv[1]);
echo "not reached\n";
