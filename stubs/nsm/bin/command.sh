#!/bin/bash
# Stand-in: a command on a server, answered from the server's data. -i IP LETTER: a df, b postgres, c free memory,
# d tomcat, e top, f ifconfig, g netstat, h cpu.
. "$(dirname "$0")/common.sh"
ip=$2
line=$(rows servers.dat | awk -F'|' -v i="$ip" '$2==i')
[ "$1" = "-i" ] && [ -n "$line" ] || { echo "ERROR: no server with ip $ip"; exit 1; }
IFS='|' read -r -a s <<<"$line"
tests=$(rows tests.dat | awk -F'|' -v i="$ip" '$1==i')
case "$3" in
a) echo "Filesystem Size Avail"; echo "/ ${s[9]} ${s[10]}"; echo "/home ${s[9]} ${s[11]}" ;;
b) if [[ ",${s[16]}," == *,5432,* ]]; then echo "postgres is running on port 5432"; else echo "postgres is not running"; fi ;;
c) echo "Mem total: ${s[8]}G" ;;
d) ports=$(cut -d'|' -f12 <<<"$tests" | sort -u | tr '\n' ' '); if [ -n "${ports// /}" ]; then echo "tomcat running on ports ${ports% }"; else echo "tomcat is not running"; fi ;;
e) awk -F'|' '$0!="" {n++; u+=$10} END {print "tests: " n+0 ", virtual users: " u+0}' <<<"$tests" ;;
f) echo "eth0: inet ${s[1]}" ;;
g) tr ',' '\n' <<<"${s[16]}" | awk 'NF {print "tcp LISTEN 0.0.0.0:" $1}' ;;
h) echo "CPU(s): ${s[7]}"; echo "Model: ${s[17]}"; echo "Frequency: ${s[18]}" ;;
*) echo "ERROR: unknown command $3"; exit 1 ;;
esac
