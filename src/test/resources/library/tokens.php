<?php
$tokens = token_get_all('<?php $a = "x$b"; ?>');
foreach ($tokens as $t) { echo is_array($t) ? token_name($t[0]) . ' ' . $t[1] : $t, "\n"; }
echo token_name(T_FUNCTION), ' ', token_name(-1), ' ', count(token_get_all('')), "\n";
echo highlight_string('<?php echo 1; ?>', true), "\n";
