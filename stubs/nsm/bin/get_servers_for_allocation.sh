#!/bin/bash
# Stand-in: blades for allocation. -t TEAM -p PROJECT -C controllers, -t TEAM -p PROJECT -A other allocated blades, -F free blades.
# Controllers: C|seq|server|ip|blade|os|type|status|team|project|owner|allocation|shared|build|backupController|backupBlade|upgradeDate
# Blades: A or F|seq|server|ip|blade|os|type|status|team|project|owner|allocation|build|upgradeDate
. "$(dirname "$0")/common.sh"; . "$(dirname "$0")/opts.sh"
if [ -n "${opt_F+set}" ]; then
  blades_full | awk -F'|' -v OFS='|' '$10=="" || $10=="Free" {print "F", ++n, $4, $1, $5, $2, $6, $3, "", "", "", "Free", $11, $12}'
elif [ -n "${opt_C+set}" ]; then
  blades_full | awk -F'|' -v OFS='|' -v t="$opt_t" -v p="$opt_p" '$6=="Controller" && $7==t && $8==p {print "C", ++n, $4, $1, $5, $2, $6, $3, $7, $8, $9, $10, $16, $11, $17, $18, $12}'
elif [ -n "${opt_A+set}" ]; then
  blades_full | awk -F'|' -v OFS='|' -v t="$opt_t" -v p="$opt_p" '$6!="Controller" && $7==t && $8==p {print "A", ++n, $4, $1, $5, $2, $6, $3, $7, $8, $9, $10, $11, $12}'
else
  echo "ERROR: usage get_servers_for_allocation.sh -t TEAM -p PROJECT -C|-A | -F"; exit 1
fi
