#!/usr/bin/env bash
# Stops the wsxml and ZPL stand-ins that stubs/start.sh started (MariaDB keeps running).
cd "$(dirname "$0")"
for pid in run/*.pid; do
    [ -f "$pid" ] && kill "$(cat "$pid")" 2>/dev/null
    rm -f "$pid"
done
exit 0
