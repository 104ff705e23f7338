<?php
$e = new Example();
$e->first_call("hello");
$e->second_call("direct");
