#!/bin/bash
# Stand-in: locations. -l lists Seq|City|State|Country|Latitude|Longitude|Country Code|Zone|Server Count;
# -u USER -a CITY:COUNTRY:STATE:ZONE adds one, -u USER -d CITY:COUNTRY:STATE deletes one without servers.
. "$(dirname "$0")/common.sh"
[ "$1" = "-l" ] && { awk -F'|' 'NR==FNR {n[$4]++; next} {print FNR"|"$1"|"$2"|"$3"|"$4"|"$5"|"$6"|"$7"|"n[$1]+0}' <(rows servers.dat) <(rows locations.dat); exit 0; }
[ "$1" = "-u" ] || { echo "ERROR: usage location.sh -l | -u USER -a|-d CITY:COUNTRY:STATE[:ZONE]"; exit 1; }
user=$2; op=$3; shift 3; IFS=: read -r city country state zone <<<"$*"
for v in "$city" "$country" "$state"; do
  case "$v" in ""|null) echo "ERROR: city, country and state are required"; exit 1 ;; esac
done
found=$(rows locations.dat | awk -F'|' -v c="$city" -v s="$state" -v k="$country" '$1==c && $2==s && $3==k' | wc -l)
case "$op" in
-a)
  case "$zone" in ""|null) echo "ERROR: zone is required"; exit 1 ;; esac
  [ "$found" = 0 ] || { echo "ERROR: location $city already exists"; exit 1; }
  echo "$city|$state|$country||||$zone" >> "$D/locations.dat"
  log_action addDelete "$user" "location $city added"
  echo "Location $city updated successfully" ;;
-d)
  [ "$found" != 0 ] || { echo "ERROR: location $city not found"; exit 1; }
  n=$(rows servers.dat | awk -F'|' -v c="$city" '$4==c' | wc -l)
  [ "$n" = 0 ] || { echo "ERROR: location $city still has $n servers"; exit 1; }
  rewrite locations.dat -v c="$city" -v s="$state" -v k="$country" '!($1==c && $2==s && $3==k)'
  log_action addDelete "$user" "location $city deleted"
  echo "Location $city updated successfully" ;;
*) echo "ERROR: unknown option $op"; exit 1 ;;
esac
