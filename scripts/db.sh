#!/usr/bin/env bash
# Makes sure a PostgreSQL server with the program's database answers on DB_HOST:DB_PORT.
# When none is reachable, a local cluster is started in .pgdata (run as the postgres user,
# since the server refuses to run as root).
set -euo pipefail
cd "$(dirname "$0")/.."
DB_HOST=${DB_HOST:-localhost}
DB_PORT=${DB_PORT:-5432}
DB_NAME=${DB_NAME:-iframe}
DB_USER=${DB_USER:-iframe}
DB_PASSWORD=${DB_PASSWORD:-iframe}

if PGPASSWORD="$DB_PASSWORD" psql -h "$DB_HOST" -p "$DB_PORT" -U "$DB_USER" -d "$DB_NAME" -c 'select 1' >/dev/null 2>&1; then
  exit 0
fi

PGBIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)
if [ -z "$PGBIN" ]; then
  echo "PostgreSQL server not installed (apt-get install postgresql)" >&2
  exit 1
fi
DATA="$PWD/.pgdata"
RUN_AS=()
if [ "$(id -u)" = 0 ]; then
  RUN_AS=(runuser -u postgres --)
fi
if pg_isready -q -h "$DB_HOST" -p "$DB_PORT"; then
  :
elif [ ! -f "$DATA/PG_VERSION" ]; then
  mkdir -p "$DATA"
  [ "$(id -u)" = 0 ] && chown postgres "$DATA"
  "${RUN_AS[@]}" "$PGBIN/initdb" -D "$DATA" -U postgres --auth=trust -E UTF8 >/dev/null
fi
if ! pg_isready -q -h "$DB_HOST" -p "$DB_PORT" && ! "${RUN_AS[@]}" "$PGBIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
  "${RUN_AS[@]}" "$PGBIN/pg_ctl" -D "$DATA" -l "$DATA/server.log" -w \
    -o "-p $DB_PORT -k /tmp -c listen_addresses=localhost" start >/dev/null
fi
PSQL=(psql -h localhost -p "$DB_PORT" -U postgres -v ON_ERROR_STOP=1 -q)
if ! "${PSQL[@]}" -c 'select 1' >/dev/null 2>&1; then
  # a server of the system's own: its postgres user over the local socket
  PSQL=("${RUN_AS[@]}" psql -p "$DB_PORT" -v ON_ERROR_STOP=1 -q)
fi
if [ -z "$("${PSQL[@]}" -tAc "select 1 from pg_roles where rolname = '$DB_USER'")" ]; then
  "${PSQL[@]}" -c "create role \"$DB_USER\" login password '$DB_PASSWORD'"
fi
if [ -z "$("${PSQL[@]}" -tAc "select 1 from pg_database where datname = '$DB_NAME'")" ]; then
  "${PSQL[@]}" -c "create database \"$DB_NAME\" owner \"$DB_USER\""
fi
