#!/bin/bash
# Stand-in: the action log, newest first: time|user|type|comment. -c ccvp, -v vm, -d addDelete, -b blade, -f failure,
# -a allocation; no option: all.
. "$(dirname "$0")/common.sh"
case "$1" in -c) t=ccvp ;; -v) t=vm ;; -d) t=addDelete ;; -b) t=blade ;; -f) t=failure ;; -a) t=allocation ;; *) t= ;; esac
rows logs.dat | awk -F'|' -v t="$t" 't=="" || $1==t {print $2"|"$3"|"$1"|"$4}' | sort -r
