<?php
echo "before\n";
no_such_function();
echo "after\n";
