#!/bin/bash
# Stand-in: builds on the build hub, newest first.
. "$(dirname "$0")/common.sh"
rows builds.dat | sort -rV
