# Shared by the stand-in NSM commands: data folder, row reading, file rewriting and the action log.
D=${NSM_DATA:?NSM_DATA not set}
rows() { grep -v '^#' "$D/$1" | grep -v '^$'; }
# rewrite FILE with the awk program given, keeping its header lines
rewrite() { local f="$D/$1"; shift; awk -F'|' -v OFS='|' "$@" "$f" > "$f.new" && mv "$f.new" "$f"; }
log_action() { echo "$1|$(date '+%Y-%m-%d %H:%M')|$2|$3" >> "$D/logs.dat"; }
# blades with their server's fields in front: ip|osVersion|status|server|blade|type|team|channel|owner|allocation|build|
# upgradeDate|refreshAt|controllerServer|controllerBlade|shared|backupController|backupBlade
blades_full() { awk -F'|' -v OFS='|' 'NR==FNR {ip[$1]=$2; os[$1]=$23; st[$1]=$22; next} {print ip[$1], os[$1], st[$1], $0}' <(rows servers.dat) <(rows blades.dat); }
# reads the request file /tmp/UUID written by the service ('+'-separated values, the uuid last) into the array req
read_request() { [ -f "/tmp/$1" ] || { echo "ERROR: request $1 not found"; exit 1; }; IFS=+ read -r -a req < "/tmp/$1"; rm -f "/tmp/$1"; }
# name of the server given by name or ip
server_name() { rows servers.dat | awk -F'|' -v s="$1" '$1==s || $2==s {print $1}'; }
