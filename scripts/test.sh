#!/usr/bin/env bash
# Builds the program and runs all tests against a local PostgreSQL.
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/db.sh
mvn -B -ntp verify -Dsurefire.redirectTestOutputToFile=true "$@"
