# Shared option reader for the stand-in commands: "-x VALUE" pairs into opt_x, lone flags into an empty opt_x (test with ${opt_x+set}).
while [ $# -gt 0 ]; do
  k=${1#-}; [ "$k" != "$1" ] || { shift; continue; }
  if [ $# -gt 1 ] && [ "${2#-}" = "$2" ]; then printf -v "opt_$k" '%s' "$2"; shift 2; else printf -v "opt_$k" ''; shift; fi
done
