#!/usr/bin/env bash
# Starts PostgreSQL and loads the 001_com (minhaquadra) schema; safe to run again (the schema is rebuilt).
set -euo pipefail
cd "$(dirname "$0")/.."
PROP=001_com/src/main/resources/database.properties
prop() { sed -n "s/^$1=//p" "$PROP" | tr -d '\r'; }
DB=$(prop database.dbname); USR=$(prop database.usuario); PW=$(prop database.senha)
if ! command -v pg_ctlcluster >/dev/null || [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
VER=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$VER main" || pg_createcluster "$VER" main >/dev/null
if ! pg_lsclusters -h | grep -q "^$VER main .* online"; then
  # A server killed while it ran leaves its socket lock, whose pid may live on as a zombie or another process
  # and stop the start; when nothing answers on the socket, the lock is stale.
  pg_isready -q || rm -f /var/run/postgresql/.s.PGSQL.*
  pg_ctlcluster "$VER" main start
fi
asp() { su postgres -c "psql -qtAX -v ON_ERROR_STOP=1 $*"; }
[ "$(asp "-c \"SELECT 1 FROM pg_roles WHERE rolname='$USR'\"")" = 1 ] || asp "-c \"CREATE ROLE $USR LOGIN PASSWORD '$PW'\""
[ "$(asp "-c \"SELECT 1 FROM pg_database WHERE datname='$DB'\"")" = 1 ] || asp "-c \"CREATE DATABASE $DB OWNER $USR\""
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD="$PW" psql -qX -v ON_ERROR_STOP=1 -h localhost -U "$USR" -d "$DB" -f 001_com/src/main/resources/minhaquadra.sql
