#!/usr/bin/env bash
# CI: a MariaDB server for the tests of the mysql_* functions and of PDO_JDBC_MYSQL.
# Installs it from Debian's packages when missing, starts it on 127.0.0.1 (port P8_MYSQL_PORT, default 3306)
# with its data under /tmp/p8-mariadb, waits until it answers, and makes the test database and user.
# The tests find it with P8_TEST_MYSQL_URL (default jdbc:mysql://127.0.0.1:3306/p8test, user p8test, password p8test).
set -euo pipefail
port="${P8_MYSQL_PORT:-3306}"
top=/tmp/p8-mariadb
sock="$top/mysqld.sock"

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server mariadb-client
fi
server=$(command -v mariadbd || command -v mysqld)
client=$(command -v mariadb || command -v mysql)
admin=$(command -v mariadb-admin || command -v mysqladmin)

if ! "$admin" --protocol=tcp -h 127.0.0.1 -P "$port" ping >/dev/null 2>&1; then
	mkdir -p "$top"
	if [ ! -d "$top/data/mysql" ]; then
		install_db=$(command -v mariadb-install-db || command -v mysql_install_db)
		"$install_db" --user=root --datadir="$top/data" >"$top/install.log" 2>&1
	fi
	setsid "$server" --no-defaults --user=root --datadir="$top/data" --socket="$sock" --port="$port" \
		--bind-address=127.0.0.1 --pid-file="$top/mysqld.pid" --log-error="$top/error.log" \
		</dev/null >/dev/null 2>&1 &
	for i in $(seq 1 60); do
		if "$admin" --protocol=tcp -h 127.0.0.1 -P "$port" ping >/dev/null 2>&1; then
			break
		fi
		if [ "$i" = 60 ]; then
			echo "MariaDB did not answer on 127.0.0.1:$port" >&2
			tail -20 "$top/error.log" >&2 || true
			exit 1
		fi
		sleep 1
	done
fi

# root of a server this script made logs in by the socket; a server that was there already is asked as the OS user
if [ -S "$sock" ]; then
	sql() { "$client" --socket="$sock" -u root; }
else
	sql() { "$client" -u root; }
fi
sql <<'EOF'
CREATE DATABASE IF NOT EXISTS p8test;
CREATE USER IF NOT EXISTS 'p8test'@'127.0.0.1' IDENTIFIED BY 'p8test';
CREATE USER IF NOT EXISTS 'p8test'@'localhost' IDENTIFIED BY 'p8test';
GRANT ALL ON p8test.* TO 'p8test'@'127.0.0.1';
GRANT ALL ON p8test.* TO 'p8test'@'localhost';
FLUSH PRIVILEGES;
EOF
echo "MariaDB answers on 127.0.0.1:$port, database p8test"
