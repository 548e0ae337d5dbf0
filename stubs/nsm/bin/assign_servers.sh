#!/bin/bash
# Stand-in: assigns a free blade of a server to a team project as Dedicated or Additional, under the project's controller.
# Args: UUID USER; /tmp/UUID holds SERVER+BLADE+TEAM+PROJECT+ASSIGNTYPE+UUID.
. "$(dirname "$0")/common.sh"
read_request "$1"; user=$2
name=$(server_name "${req[0]}"); blade=${req[1]} team=${req[2]} project=${req[3]} type=${req[4]}
[ -n "$name" ] || { echo "ERROR: server ${req[0]} not found"; exit 1; }
case "$type" in Dedicated|Additional) ;; *) echo "ERROR: invalid assign type $type"; exit 1 ;; esac
owner=$(rows teams.dat | awk -F'|' -v t="$team" -v p="$project" '$1==t && $2==p {print $3}')
[ -n "$owner" ] || { echo "ERROR: project $team/$project not found"; exit 1; }
rows blades.dat | awk -F'|' -v s="$name" -v b="$blade" '$1==s && $2==b && ($7=="" || $7=="Free") {f=1} END {exit !f}' || { echo "ERROR: blade $blade of $name is not free"; exit 1; }
ctl=$(rows blades.dat | awk -F'|' -v t="$team" -v p="$project" '$3=="Controller" && $4==t && $5==p {print $1"|"$2; exit}')
rewrite blades.dat -v s="$name" -v b="$blade" -v t="$team" -v p="$project" -v o="$owner" -v a="$type" -v c="$ctl" \
  '$1==s && $2==b {split(c, k, "|"); $4=t; $5=p; $6=o; $7=a; $11=k[1]; $12=k[2]} {print}'
log_action allocation "$user" "blade $name $blade assigned to $team/$project as $type"
echo "Blade $blade of $name assigned to $team/$project as $type"
