<?php
$key = "0123456789abcdef";
$iv = "fedcba9876543210";
$enc = mcrypt_encrypt(MCRYPT_RIJNDAEL_128, $key, "attack at dawn", MCRYPT_MODE_CBC, $iv);
echo strlen($enc), "\n";
echo str_replace("\0", "", mcrypt_decrypt(MCRYPT_RIJNDAEL_128, $key, $enc, MCRYPT_MODE_CBC, $iv)), "\n";
echo bin2hex(mcrypt_ecb(MCRYPT_RIJNDAEL_128, "\x00\x01\x02\x03\x04\x05\x06\x07\x08\x09\x0a\x0b\x0c\x0d\x0e\x0f",
    "\x00\x11\x22\x33\x44\x55\x66\x77\x88\x99\xaa\xbb\xcc\xdd\xee\xff", MCRYPT_ENCRYPT, $iv)), "\n";
$key3 = "0123456789abcdefghijklmn";
$enc = mcrypt_cbc(MCRYPT_TRIPLEDES, $key3, "secret", MCRYPT_ENCRYPT, "12345678");
echo str_replace("\0", "", mcrypt_cbc(MCRYPT_TRIPLEDES, $key3, $enc, MCRYPT_DECRYPT, "12345678")), "\n";
var_dump(@mcrypt_encrypt(MCRYPT_RIJNDAEL_128, $key, "x", "nonsense", $iv));
