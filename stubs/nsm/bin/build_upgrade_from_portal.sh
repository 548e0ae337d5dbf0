#!/bin/bash
# Stand-in: upgrades the blades of a team's project on a server to a build of the hub.
# -n VERSION -i UUID -u USER; /tmp/UUID holds SERVER+TEAM+PROJECT+netstorm_upgrade+UUID.
. "$(dirname "$0")/common.sh"; . "$(dirname "$0")/opts.sh"
read_request "$opt_i"
name=$(server_name "${req[0]}"); team=${req[1]} project=${req[2]}
[ -n "$name" ] || { echo "ERROR: server ${req[0]} not found"; exit 1; }
rows builds.dat | grep -qxF -- "$opt_n" || { echo "ERROR: build $opt_n is not on the build hub"; exit 1; }
n=$(rows blades.dat | awk -F'|' -v s="$name" -v t="$team" -v p="$project" '$1==s && $4==t && $5==p' | wc -l)
[ "$n" != 0 ] || { echo "ERROR: no blade of $team/$project on $name"; exit 1; }
rewrite blades.dat -v s="$name" -v t="$team" -v p="$project" -v b="$opt_n" -v d="$(date +%F)" '$1==s && $4==t && $5==p {$8=b; $9=d} {print}'
log_action allocation "$opt_u" "$n blades of $team/$project on $name upgraded to $opt_n"
echo "Upgraded $n blades of $team/$project on $name to $opt_n"
