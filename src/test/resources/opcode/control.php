<?php
function f($n, $s = "x") { return $n <= 1 ? $s : $s . f($n - 1, $s); }
echo f(3), " ", f(2, "ab"), "\n";
$a = array(1, 2, 3);
foreach ($a as &$v) { $v = $v * 10; }
unset($v);
foreach ($a as $k => $v) { echo "$k=$v,"; }
echo "\n";
for ($i = 0; $i < 3; $i++) {
	foreach ($a as $v) {
		if ($v == 20) continue 2;
		if ($i == 2) break 2;
		echo "$i:$v ";
	}
}
echo "\n";
list($x, , $y) = array('p', 'q', 'r');
echo $x, $y, "\n";
switch ($x) { case 'q': echo "q"; break; case 'p': echo "p"; default: echo "d"; }
echo "\n";
function thrower($m) { throw new Exception($m); }
try {
	try { thrower("inner"); echo "not here"; }
	catch (RuntimeException $e) { echo "wrong"; }
} catch (Exception $e) { echo "caught ", $e->getMessage(), "\n"; }
function leave() {
	for ($i = 0; $i < 3; $i++) {
		try { if ($i == 1) break; echo $i; } catch (Exception $e) { echo "stale"; }
	}
	throw new Exception("out");
}
try { leave(); } catch (Exception $e) { echo " ", $e->getMessage(), "\n"; }
