<?php
// Cookies set and deleted: one Set-Cookie header each; an expiry in the past deletes, 0 keeps a session cookie.
setrawcookie('a', 'one');
setrawcookie('gone', '', 1);
setcookie('old', 'v', 1);
setcookie('s', 'v', 0);
echo "cookies\n";
