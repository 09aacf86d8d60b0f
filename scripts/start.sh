#!/usr/bin/env bash
# Starts the program: PostgreSQL as needed, then the built jar (built first when missing).
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/db.sh
if [ ! -f target/iframe.jar ]; then
  mvn -B -q -ntp package -DskipTests
fi
exec java -jar target/iframe.jar "$@"
