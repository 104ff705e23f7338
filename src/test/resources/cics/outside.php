<?php
echo zget('/request/params/q', 'none'), ' ', count(zlist('/request/params')), ' ', strlen('abc'), "\n";
