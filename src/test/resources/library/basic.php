<?php
// sleep, rounding, address conversions, and proc_open with the output going to a file and
// a command run through the shell
var_dump(sleep(0));
var_dump(jround(-2.5), jround(-1.25, 1), jround(2.5), jround(1e20), jround(1.5, 20));
var_dump(long2ip('3232235777'), long2ip('16909060'));
var_dump(inet_pton('2001::7') === "\x20\x01\0\0\0\0\0\0\0\0\0\0\0\0\0\x07");
var_dump(inet_ntop("\0\0\0\0\0\0\0\1\0\0\0\0\0\0\0\0"), inet_ntop("\0\0\0\0\0\0\0\0\0\1\0\0\0\0\0\0"));
var_dump(@inet_pton('1::xyz'));
file_put_contents('child.sh', "#!/bin/sh\necho one\nsleep 1\necho two\n");
chmod('child.sh', 0755);
$p = proc_open(getcwd() . '/child.sh', array(1 => array('file', 'out.txt', 'w')), $pipes);
var_dump(proc_close($p));
for ($i = 0; $i < 50 && filesize('out.txt') < 8; $i++) { usleep(100000); clearstatcache(); }
echo file_get_contents('out.txt');
$p = proc_open('echo a  b', array(1 => array('pipe', 'w')), $pipes);
echo stream_get_contents($pipes[1]);
var_dump(proc_close($p));
