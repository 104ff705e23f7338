<?php
header('X-Reply: ' . $_SERVER['REQUEST_METHOD']);
header('HTTP/1.1 201 Created');
echo 'q=', $_GET['q'], "\n";
echo 'name=', $_POST['name'], "\n";
echo 'input=', file_get_contents('php://input'), "\n";
