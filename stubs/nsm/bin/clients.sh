#!/bin/bash
# Stand-in: teams' channels with owner and blade count: Name|Project|Owner|Blades Count.
. "$(dirname "$0")/common.sh"
awk -F'|' 'NR==FNR {n[$4"|"$5]++; next} {print $1"|"$2"|"$3"|"n[$1"|"$2]+0}' <(rows blades.dat) <(rows teams.dat)
