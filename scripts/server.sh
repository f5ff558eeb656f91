#!/bin/bash
# Starts or stops the stand-in back end (stubs/backend, class backend.Server) as its own JVM:
# HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (needs root).
#   scripts/server.sh start   makes target/backend/{server.jks,truststore.jks,hosts} (key stores once),
#                             stops an earlier server, starts a new one, waits for both ports
#   scripts/server.sh stop    stops the server this script started (pid file)
# The app's JVM then gets: -Djdk.net.hosts.file=target/backend/hosts
#   -Djavax.net.ssl.trustStore=target/backend/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
# BACKEND_HOURS sets the opening hours (default here: open all day; "default" = the weekly table in
# Store.WEEK; "closed"; or "HH:MM-HH:MM[,...]" for every day, or 7 such entries separated by ";",
# Sunday first). Its classpath is the build's: target/classes and target/runtime.classpath (Gson).
set -e
cd "$(dirname "$0")/.."
DIR=target/backend
PW=changeit
HOSTS="api.shop.example api.foodshop.example api.foodapp.example api.foodstore.example api.orders.example api.foodorder.example api.example"

stop() {
    if [ -f "$DIR/server.pid" ]; then
        pid=$(cat "$DIR/server.pid")
        if grep -q backend.Server "/proc/$pid/cmdline" 2>/dev/null; then
            kill "$pid"
            for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        fi
        rm -f "$DIR/server.pid"
    fi
}

start() {
    mkdir -p "$DIR"
    if [ ! -f "$DIR/server.jks" ] || [ ! -f "$DIR/truststore.jks" ]; then
        rm -f "$DIR/server.jks" "$DIR/truststore.jks"
        san=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
        keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
            -ext "SAN=${san%,},ip:127.0.0.1" -keystore "$DIR/server.jks" -storetype PKCS12 -storepass $PW -keypass $PW
        keytool -exportcert -alias backend -keystore "$DIR/server.jks" -storepass $PW -rfc -file "$DIR/server.crt"
        keytool -importcert -noprompt -alias backend -file "$DIR/server.crt" -keystore "$DIR/truststore.jks" \
            -storetype JKS -storepass $PW
    fi
    for h in $HOSTS; do echo "127.0.0.1 $h"; done > "$DIR/hosts"
    [ -f target/classes/backend/Server.class ] || { echo "server.sh: build first (no target/classes/backend)" >&2; exit 1; }
    stop
    nohup java -cp "target/classes:$(cat target/runtime.classpath)" -Dbackend.hours="${BACKEND_HOURS:-00:00-24:00}" \
        -Dbackend.keystore="$DIR/server.jks" -Dbackend.storepass=$PW backend.Server < /dev/null > "$DIR/server.log" 2>&1 &
    echo $! > "$DIR/server.pid"
    for _ in $(seq 150); do
        if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
            echo "backend up (pid $(cat "$DIR/server.pid"), log $DIR/server.log)"
            return 0
        fi
        kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null || break
        sleep 0.2
    done
    echo "server.sh: backend did not start" >&2
    tail -20 "$DIR/server.log" >&2
    exit 1
}

case "$1" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
