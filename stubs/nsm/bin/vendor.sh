#!/bin/bash
# Stand-in: vendors. -l lists seq|name|server count, -o names; -u USER -a NAME adds, -u USER -d NAME deletes one
# without servers. Adding and deleting answer 0, or 1 and the error.
. "$(dirname "$0")/common.sh"; . "$(dirname "$0")/opts.sh"
if [ -n "${opt_l+set}" ]; then awk -F'|' 'NR==FNR {n[$3]++; next} {print FNR"|"$1"|"n[$1]+0}' <(rows servers.dat) <(rows vendors.dat); exit 0; fi
if [ -n "${opt_o+set}" ]; then rows vendors.dat; exit 0; fi
name=${opt_a:-$opt_d}
case "$name" in ""|null) echo 1; echo "ERROR: vendor name is required"; exit 1 ;; esac
has=$(rows vendors.dat | grep -cxF -- "$name")
if [ -n "${opt_a+set}" ]; then
  [ "$has" = 0 ] || { echo 1; echo "ERROR: vendor $name already exists"; exit 1; }
  echo "$name" >> "$D/vendors.dat"
  log_action addDelete "$opt_u" "vendor $name added"
else
  [ "$has" != 0 ] || { echo 1; echo "ERROR: vendor $name not found"; exit 1; }
  n=$(rows servers.dat | awk -F'|' -v v="$name" '$3==v' | wc -l)
  [ "$n" = 0 ] || { echo 1; echo "ERROR: vendor $name still has $n servers"; exit 1; }
  rewrite vendors.dat -v v="$name" '$1!=v'
  log_action addDelete "$opt_u" "vendor $name deleted"
fi
echo 0
