#!/bin/bash
# Stand-in (a shell script under the name the service calls): edits a blade and its server.
# Args: SERVER(name or ip) BLADE ALLOCATION MACHINETYPE SECURITYGROUP USER. Answers 0, or 1 and the error.
. "$(dirname "$0")/common.sh"
server=$1 blade=$2 alloc=$3 type=$4 sg=$5 user=$6
fail() { echo 1; echo "ERROR: $1"; exit 1; }
[ $# -eq 6 ] || fail "expected 6 arguments, got $#"
name=$(rows servers.dat | awk -F'|' -v s="$server" '$1==s || $2==s {print $1}')
[ -n "$name" ] || fail "server $server not found"
rows blades.dat | awk -F'|' -v s="$name" -v b="$blade" '$1==s && $2==b {f=1} END {exit !f}' || fail "blade $blade not found on $name"
case "$alloc" in Dedicated|Additional|Free) ;; *) fail "invalid allocation $alloc" ;; esac
case "$type" in Generator|Netstorm|Controller|NO) ;; *) fail "invalid machine type $type" ;; esac
case "$sg" in ""|null) fail "security group is required" ;; esac
rewrite blades.dat -v s="$name" -v b="$blade" -v a="$alloc" -v t="$type" \
  '$1==s && $2==b {$3=t; if (a=="Free") {$4=""; $5=""; $6=""; $7=""} else $7=a} {print}'
rewrite servers.dat -v s="$name" -v g="$sg" '$1==s {$15=g} {print}'
log_action blade "$user" "blade $name $blade set to $alloc $type, security group $sg"
echo 0
