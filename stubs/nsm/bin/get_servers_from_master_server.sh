#!/bin/bash
# Stand-in: servers of the master list with their hardware (-D).
. "$(dirname "$0")/common.sh"
[ "$1" = "-D" ] || { echo "ERROR: usage get_servers_from_master_server.sh -D"; exit 1; }
rows servers.dat | awk -F'|' -v OFS='|' '{print NR, $1, $2, $3, $4, $5, $6, $7, $8, $9, $10, $11, $12, $13, $14, $15, $16, $17, $18, $19, $20}'
