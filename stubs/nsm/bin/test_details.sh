#!/bin/bash
# Stand-in: tests running on a server. Arg: IP. Answers 0 and the tests
# (blade|project|subProject|testRun|testName|scenario|startTime|elapsed|users|startedBy|tomcatPort|product), or 1 and the error.
. "$(dirname "$0")/common.sh"
rows servers.dat | awk -F'|' -v i="$1" '$2==i {f=1} END {exit !f}' || { echo 1; echo "ERROR: no server with ip $1"; exit 1; }
echo 0
rows tests.dat | awk -F'|' -v i="$1" '$1==i' | cut -d'|' -f2-
