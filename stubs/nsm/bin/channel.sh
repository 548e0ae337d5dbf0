#!/bin/bash
# Stand-in: channels (projects) of teams. -l lists team|channel; -t TEAM -c CHANNEL -o OWNER -u USER -a adds a channel to
# a team; -t TEAM -c CHANNEL -u USER -d deletes a channel that has no blades.
. "$(dirname "$0")/common.sh"; . "$(dirname "$0")/opts.sh"
if [ -n "${opt_l+set}" ]; then rows teams.dat | cut -d'|' -f1,2; exit 0; fi
for v in "$opt_t" "$opt_c"; do case "$v" in ""|null) echo "ERROR: team and channel are required"; exit 1 ;; esac; done
team=$(rows teams.dat | awk -F'|' -v t="$opt_t" '$1==t' | wc -l)
has=$(rows teams.dat | awk -F'|' -v t="$opt_t" -v c="$opt_c" '$1==t && $2==c' | wc -l)
[ "$team" != 0 ] || { echo "ERROR: team $opt_t not found"; exit 1; }
if [ -n "${opt_a+set}" ]; then
  case "$opt_o" in ""|null) echo "ERROR: owner is required"; exit 1 ;; esac
  [ "$has" = 0 ] || { echo "ERROR: channel $opt_c already exists in team $opt_t"; exit 1; }
  echo "$opt_t|$opt_c|$opt_o" >> "$D/teams.dat"
  log_action addDelete "$opt_u" "channel $opt_t/$opt_c added"
  echo "Channel $opt_c added successfully to team $opt_t"
elif [ -n "${opt_d+set}" ]; then
  [ "$has" != 0 ] || { echo "ERROR: channel $opt_c not found in team $opt_t"; exit 1; }
  n=$(rows blades.dat | awk -F'|' -v t="$opt_t" -v c="$opt_c" '$4==t && $5==c' | wc -l)
  [ "$n" = 0 ] || { echo "ERROR: channel $opt_c still has $n blades"; exit 1; }
  rewrite teams.dat -v t="$opt_t" -v c="$opt_c" '!($1==t && $2==c)'
  log_action addDelete "$opt_u" "channel $opt_t/$opt_c deleted"
  echo "Channel $opt_c deleted successfully from team $opt_t"
else
  echo "ERROR: usage channel.sh -l | -t TEAM -c CHANNEL [-o OWNER] -u USER -a|-d"; exit 1
fi
