#!/bin/bash
# Stand-in: teams. -O lists team names; -t TEAM -c CHANNEL -o OWNER -u USER -a adds a team with its first channel;
# -t TEAM -u USER -d deletes a team that has no blades.
. "$(dirname "$0")/common.sh"; . "$(dirname "$0")/opts.sh"
if [ -n "${opt_O+set}" ]; then rows teams.dat | awk -F'|' '!s[$1]++ {print $1}'; exit 0; fi
[ -n "$opt_t" ] && [ "$opt_t" != null ] || { echo "ERROR: team name is required"; exit 1; }
has=$(rows teams.dat | awk -F'|' -v t="$opt_t" '$1==t' | wc -l)
if [ -n "${opt_a+set}" ]; then
  for v in "$opt_c" "$opt_o"; do case "$v" in ""|null) echo "ERROR: channel and owner are required"; exit 1 ;; esac; done
  [ "$has" = 0 ] || { echo "ERROR: team $opt_t already exists"; exit 1; }
  echo "$opt_t|$opt_c|$opt_o" >> "$D/teams.dat"
  log_action addDelete "$opt_u" "team $opt_t added"
  echo "Team $opt_t added successfully"
elif [ -n "${opt_d+set}" ]; then
  [ "$has" != 0 ] || { echo "ERROR: team $opt_t not found"; exit 1; }
  n=$(rows blades.dat | awk -F'|' -v t="$opt_t" '$4==t' | wc -l)
  [ "$n" = 0 ] || { echo "ERROR: team $opt_t still has $n blades"; exit 1; }
  rewrite teams.dat -v t="$opt_t" '$1!=t'
  log_action addDelete "$opt_u" "team $opt_t deleted"
  echo "Team $opt_t deleted successfully"
else
  echo "ERROR: usage team.sh -O | -t TEAM [-c CHANNEL -o OWNER] -u USER -a|-d"; exit 1
fi
