#!/usr/bin/env bash
# Starts the program: PostgreSQL as needed, then builds the jar and runs it.
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/db.sh
mvn -B -q -ntp package -DskipTests
exec java -jar target/iframe.jar "$@"
