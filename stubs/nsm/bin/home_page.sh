#!/bin/bash
# Stand-in: home page figures. -a summary lines (counts, team server counts, service states), -c controllers.
. "$(dirname "$0")/common.sh"
case "$1" in
-a)
  awk -F'|' 'FNR==1 {f++} /^#/ || /^$/ {next}
    f==1 {n++; t[$21]++; if ($22=="t") on++; else off++}
    f==2 {b++; m[$3]++; a[$7==""?"Free":$7]++}
    END {print n+0; print m["Generator"]+0; print b+0; print m["Controller"]+0
      print a["Dedicated"]+0; print a["Additional"]+0; print a["Free"]+0
      print t["Generator"]+0; print t["Netstorm"]+0; print t["Controller"]+0; print t["NO"]+0; print on+0; print off+0}' "$D/servers.dat" "$D/blades.dat"
  rows blades.dat | awk -F'|' '$4!="" {print $4"|"$3}' | sort | uniq -c | awk '{c=$1; $1=""; sub(/^ /,""); printf "%s%s|%d", (NR>1?"+":""), $0, c} END {print ""}'
  rows services.dat | cut -d'|' -f2
  ;;
-c)
  rows blades.dat | awk -F'|' 'NR==FNR {ip[$1]=$2; next} $3=="Controller" {print ++i"|"$1"|"ip[$1]"|"$2"|"$4"|"$5}' <(rows servers.dat) -
  ;;
*) echo "ERROR: usage home_page.sh -a|-c"; exit 1 ;;
esac
