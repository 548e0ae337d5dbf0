#!/bin/bash
# Stand-in: server lists. -a servers (one JSON object a line: name, ip, type, status ON/OFF), -b blades (seq|name|ip|blade|build|team|channel|allocation|machine|refreshAt).
. "$(dirname "$0")/common.sh"
case "$1" in
-a) rows servers.dat | awk -F'|' '{printf "{\"name\":\"%s\",\"ip\":\"%s\",\"type\":\"%s\",\"status\":\"%s\"}\n", $1, $2, $21, ($22=="t"?"ON":"OFF")}' ;;
-b) blades_full | awk -F'|' '{print NR"|"$4"|"$1"|"$5"|"$11"|"$7"|"$8"|"($10==""?"Free":$10)"|"$6"|"$13}' ;;
*) echo "ERROR: usage servers.sh -a|-b"; exit 1 ;;
esac
