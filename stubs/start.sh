#!/usr/bin/env bash
# Starts the stand-ins of stubs/ on this machine, for the tests and for tries:
# MariaDB on loopback with schema.sql, the wsxml 3.1 web service stand-in (WsxmlServer.java) on
# https://localhost:8443 and the label printer / ZPL server stand-in (ZplServer.java) on 127.0.0.1:9100.
# Needs Debian's mariadb-server; what it makes (certificate, driver, logs, jobs) goes to stubs/run/.
# Run again, it restarts the two servers; stubs/stop.sh stops them.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p run/zpl-jobs

if ! mysqladmin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
    for _ in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql < schema.sql

if [ ! -f run/wsxml.jks ]; then
    keytool -genkeypair -alias wsxml -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext san=dns:localhost,ip:127.0.0.1 -keystore run/wsxml.jks -storetype JKS \
        -storepass changeit -keypass changeit >/dev/null 2>&1
fi
if [ ! -f run/mariadb-java-client.jar ]; then
    mvn -B -q -f ../pom.xml dependency:copy -Dartifact=org.mariadb.jdbc:mariadb-java-client:3.5.7 \
        -DoutputDirectory="$PWD/run" -Dmdep.stripVersion=true
fi

bash stop.sh
nohup java -Dwsxml.keystore=run/wsxml.jks -cp run/mariadb-java-client.jar WsxmlServer.java > run/wsxml.log 2>&1 &
echo $! > run/wsxml.pid
nohup java ZplServer.java 9100 run/zpl-jobs > run/zpl.log 2>&1 &
echo $! > run/zpl.pid

for port in 8443 9100; do
    for _ in $(seq 60); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 1; done
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null || { echo "stand-in on $port did not start, see stubs/run/*.log"; exit 1; }
done
echo "stand-ins up: wsxml https://localhost:8443, ZPL 127.0.0.1:9100 (jobs in stubs/run/zpl-jobs)"
