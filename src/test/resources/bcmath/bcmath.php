<?php
// bcmath: arbitrary precision arithmetic with and without a scale, and the error cases.
echo bcadd('1234567890123456789', '987654321987654321'), "\n";
echo bcadd('1.5', '2.25', 3), ' ', bcsub('1', '2.5', 2), "\n";
echo bcmul('123456789', '987654321'), ' ', bcmul('2.5', '-1.25', 4), "\n";
echo bcdiv('1', '3', 5), ' ', bcdiv('10', '4'), ' ', bcdiv('10', '4', 2), "\n";
echo bcmod('17', '5'), ' ', bcmod('-17', '5'), ' ', bcpowmod('-5', '3', '5'), ' ', bcpowmod('-3', '3', '5'), ' ', bcpowmod('4', '3', '-5'), "\n";
echo bcpow('2', '64'), ' ', bcpow('-3', '3'), ' ', bcpow('5', '0'), "\n";
echo bcsqrt('2', 6), ' ', bcsqrt('144'), ' ', bcsqrt('0.25'), ' ', bcsqrt('0.25', 2), ' ', bcsqrt('99'), ' ', bcsqrt('8'), ' ', bcmul(bcsqrt('0.000000000000000000000000000001', 20), '1000000000000000', 5), "\n";
echo bccomp('1.001', '1.0001', 3), ' ', bccomp('1.001', '1.0001', 2), ' ', bccomp('-1', '1'), "\n";
bcscale(2);
echo bcadd('1', '2'), ' ', bcdiv('2', '3'), ' ', bcmul('1.234', '1', 1), "\n";
var_dump(bcdiv('1', '0'));
var_dump(bcsqrt('-4'), bcpowmod('4', '3', '0'));
