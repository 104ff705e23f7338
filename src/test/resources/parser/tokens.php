<?php
$src = '<?php $a = "x$b" . 1.5; // c
if ($a >= 2) { echo \'s\'; } ?>hi';
foreach (token_get_all($src) as $t) {
    if (is_array($t)) {
        echo token_name($t[0]), ' ', var_export($t[1], true), ' ', $t[2], "\n";
    } else {
        echo $t, "\n";
    }
}
echo token_name(T_VARIABLE), ' ', token_name(T_LINE), ' ', token_name(T_DOUBLE_COLON), ' ', token_name(9999), "\n";
highlight_string('<?php $a = \'s\'; // c
echo "t"; ?>hi');
echo "\n", count(token_get_all("")), highlight_string("<?php 1;", true);
