<?php
echo "a";
$x = 1
$y = 2;
