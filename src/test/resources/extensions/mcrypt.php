<?php
$key = "0123456789abcdef";
$iv = "fedcba9876543210";
$enc = mcrypt_encrypt(MCRYPT_RIJNDAEL_128, $key, "attack at dawn", MCRYPT_MODE_CBC, $iv);
echo strlen($enc), "\n";
echo rtrim(mcrypt_decrypt(MCRYPT_RIJNDAEL_128, $key, $enc, MCRYPT_MODE_CBC, $iv), "\0"), "\n";
echo bin2hex(mcrypt_ecb(MCRYPT_RIJNDAEL_128, pack('H*', '000102030405060708090a0b0c0d0e0f'),
    pack('H*', '00112233445566778899aabbccddeeff'), MCRYPT_ENCRYPT, $iv)), "\n";
$key3 = "0123456789abcdefghijklmn";
$enc = mcrypt_cbc(MCRYPT_TRIPLEDES, $key3, "secret", MCRYPT_ENCRYPT, "12345678");
echo rtrim(mcrypt_cbc(MCRYPT_TRIPLEDES, $key3, $enc, MCRYPT_DECRYPT, "12345678"), "\0"), "\n";
var_dump(@mcrypt_encrypt(MCRYPT_RIJNDAEL_128, $key, "x", "nonsense", $iv));
