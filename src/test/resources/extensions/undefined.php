<?php
echo "before\n";
apc_store('k', 1);
echo "after\n";
