#!/bin/bash
# Stand-in: sets the backup controller (SERVER:BLADE, another controller blade) of a team project's controller on a server.
# -b SERVER:BLADE -i UUID -u USER; /tmp/UUID holds SERVER+TEAM+PROJECT+backupController+UUID.
. "$(dirname "$0")/common.sh"; . "$(dirname "$0")/opts.sh"
read_request "$opt_i"
name=$(server_name "${req[0]}"); team=${req[1]} project=${req[2]}
[ -n "$name" ] || { echo "ERROR: server ${req[0]} not found"; exit 1; }
IFS=: read -r bs bb <<<"$opt_b"; bs=$(server_name "$bs")
rows blades.dat | awk -F'|' -v s="$bs" -v b="$bb" '$1==s && $2==b && $3=="Controller" {f=1} END {exit !f}' || { echo "ERROR: backup $opt_b is no controller blade"; exit 1; }
n=$(rows blades.dat | awk -F'|' -v s="$name" -v t="$team" -v p="$project" -v bs="$bs" -v bb="$bb" '$1==s && $3=="Controller" && $4==t && $5==p && !($1==bs && $2==bb)' | wc -l)
[ "$n" != 0 ] || { echo "ERROR: no other controller of $team/$project on $name"; exit 1; }
rewrite blades.dat -v s="$name" -v t="$team" -v p="$project" -v bs="$bs" -v bb="$bb" '$1==s && $3=="Controller" && $4==t && $5==p {$14=bs; $15=bb} {print}'
log_action ccvp "$opt_u" "backup controller of $team/$project on $name set to $bs:$bb"
echo "Backup controller of $team/$project on $name set to $bs:$bb"
