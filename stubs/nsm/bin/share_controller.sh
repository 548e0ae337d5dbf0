#!/bin/bash
# Stand-in: shares a team project's controller on a server with another team.
# -t TEAM -c SHAREDTEAM -i UUID -u USER; /tmp/UUID holds SERVER+TEAM+PROJECT+shareController+UUID.
. "$(dirname "$0")/common.sh"; . "$(dirname "$0")/opts.sh"
read_request "$opt_i"
name=$(server_name "${req[0]}"); team=${req[1]} project=${req[2]}
[ -n "$name" ] || { echo "ERROR: server ${req[0]} not found"; exit 1; }
rows teams.dat | awk -F'|' -v t="$opt_c" '$1==t {f=1} END {exit !f}' || { echo "ERROR: team $opt_c not found"; exit 1; }
[ "$opt_c" != "$team" ] || { echo "ERROR: a controller is not shared with its own team"; exit 1; }
n=$(rows blades.dat | awk -F'|' -v s="$name" -v t="$team" -v p="$project" '$1==s && $3=="Controller" && $4==t && $5==p' | wc -l)
[ "$n" != 0 ] || { echo "ERROR: no controller of $team/$project on $name"; exit 1; }
rewrite blades.dat -v s="$name" -v t="$team" -v p="$project" -v c="$opt_c" '$1==s && $3=="Controller" && $4==t && $5==p {$13=c} {print}'
log_action ccvp "$opt_u" "controller of $team/$project on $name shared with $opt_c"
echo "Controller of $team/$project on $name shared with $opt_c"
