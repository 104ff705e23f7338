<?php
// A TCP server the script opens on 127.0.0.1, a client that talks to it, and stream_select on both;
// persistent udp and tcp sockets to its port.
function show() {
	$line = "";
	foreach (func_get_args() as $value) $line .= ($line === "" ? "" : " ") . var_export($value, true);
	echo $line, "\n";
}
$server = stream_socket_server("tcp://127.0.0.1:0", $errno, $errstr);
$name = stream_socket_get_name($server, false);
$client = stream_socket_client("tcp://$name", $errno, $errstr, 5);
show(is_resource($server), substr($name, 0, 10), is_resource($client));
$r = array($server); $w = null; $e = null;
show(stream_select($r, $w, $e, 5));
$conn = stream_socket_accept($server, 5, $peer);
show(is_resource($conn), substr($peer, 0, 10), stream_socket_get_name($conn, true) === $peer);
fwrite($client, "hello server\n");
echo "server got: ", fgets($conn);
fwrite($conn, "hello client\n");
$r = array($client); $w = array($conn); $e = null;
show(stream_select($r, $w, $e, 5));
echo "client got: ", fgets($client);
fclose($client);
show(fgets($conn), feof($conn));
fclose($conn);
$port = (int) substr($name, 10);
$udp = pfsockopen("udp://127.0.0.1", $port, $errno, $errstr, 5);
show($udp === pfsockopen("127.0.0.1", $port, $errno, $errstr, 5));
fclose($server);
$fp = @stream_socket_client("tcp://$name", $errno, $errstr, 2);
show($fp, $errstr !== "");
show(@stream_socket_client("tcp://127.0.0.1:x1", $errno, $errstr, 1), $errstr);
