#!/bin/bash
# Stand-in: adds a server. Args: NAME IP VENDOR CITY SERVERTYPE STATE COUNTRY USER. Answers 0, or 1 and the errors.
. "$(dirname "$0")/common.sh"
name=$1 ip=$2 vendor=$3 city=$4 type=$5 state=$6 country=$7 user=$8
err=()
[ $# -eq 8 ] || err+=("ERROR: expected 8 arguments, got $#")
[[ "$ip" =~ ^[0-9]{1,3}(\.[0-9]{1,3}){3}$ ]] || err+=("ERROR: invalid ip $ip")
case "$type" in Generator|Netstorm|Controller|NO) ;; *) err+=("ERROR: invalid server type $type") ;; esac
rows vendors.dat | grep -qxF -- "$vendor" || err+=("ERROR: unknown vendor $vendor")
zone=$(rows locations.dat | awk -F'|' -v c="$city" -v s="$state" -v k="$country" '$1==c && $2==s && $3==k {print $7}')
[ -n "$zone" ] || err+=("ERROR: unknown location $city/$state/$country")
rows servers.dat | awk -F'|' -v n="$name" -v i="$ip" '$1==n || $2==i {f=1} END {exit !f}' && err+=("ERROR: server $name or ip $ip already exists")
if [ ${#err[@]} -gt 0 ]; then echo 1; printf '%s\n' "${err[@]}"; exit 1; fi
echo "$name|$ip|$vendor|$city|$state|$country|$zone|0|0|||||$(date '+%Y-%m-%d %H:%M')|||||||$type|f||VM" >> "$D/servers.dat"
log_action addDelete "$user" "server $name added"
echo 0
