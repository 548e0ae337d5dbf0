#!/bin/bash
# Stand-in: blades of all servers (-D), or one server's blades, server and hardware lines (-i IP -A).
. "$(dirname "$0")/common.sh"
case "$1" in
-D) blades_full | awk -F'|' -v OFS='|' '{print NR, $4, $1, $5, $2, $6, $3, $7, $8, $9, ($10==""?"Free":$10), $11, $12, $13}' ;;
-i)
  ip=$2
  line=$(rows servers.dat | awk -F'|' -v ip="$ip" '$2==ip')
  [ -n "$line" ] && [ "$3" = "-A" ] || { echo "ERROR: no server with ip $ip"; exit 1; }
  blades_full | awk -F'|' -v ip="$ip" '$1==ip {printf "%s%d|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s", (n++?"+":""), n, $5, $6, $7, $8, $9, ($10==""?"Free":$10), $11, $12, $14, $15} END {print ""}'
  echo "$line" | awk -F'|' -v OFS='|' '{print $1, $2, $23, $22, $21; print $3, $4, $7, $8, $9"G", $10, $15}'
  ;;
*) echo "ERROR: usage get_servers.sh -D | -i IP -A"; exit 1 ;;
esac
