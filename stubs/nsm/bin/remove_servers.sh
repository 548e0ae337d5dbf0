#!/bin/bash
# Stand-in: removes a server and its blades. Args: NAME USER. Answers 0, or 1 and the error.
. "$(dirname "$0")/common.sh"
name=$1 user=$2
rows servers.dat | awk -F'|' -v n="$name" '$1==n {f=1} END {exit !f}' || { echo 1; echo "ERROR: server $name not found"; exit 1; }
rewrite servers.dat -v n="$name" '/^#/ || $1!=n'
rewrite blades.dat -v n="$name" '/^#/ || $1!=n'
log_action addDelete "$user" "server $name removed"
echo 0
