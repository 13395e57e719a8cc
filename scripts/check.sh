#!/usr/bin/env bash
# Developer check: regenerates R from src/main/res, then compiles every main source (stubs/ included)
# into a private folder and prints the javac errors of the files whose path matches one of the
# given patterns (all errors when none is given). Needs one `mvn -q compile` run before (for the AARs).
cd "$(dirname "$0")/.." || exit 1
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
( flock 9; python3 scripts/prepare_android.py >/tmp/aapt.$$ 2>&1 || cat /tmp/aapt.$$ ) 9>target/.check.lock
out=$(mktemp -d)
find src/main/java stubs/java -name '*.java' \
  ! -path src/main/java/com/valreren/app/R.java ! -path src/main/java/androidx/recyclerview/R.java \
  ! -path src/main/java/androidx/lifecycle/runtime/R.java > "$out/files"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$out" -cp "target/classes:$(cat target/cp.txt)" @"$out/files" > "$out/log" 2>&1
if [ $# -eq 0 ]; then cat "$out/log"; else
  pat=$(IFS='|'; echo "$*")
  awk -v pat="$pat" '/^[^ ].*\.java:[0-9]+: error:/ { show = ($0 ~ pat) } show' "$out/log"
fi
echo "errors in all files: $(grep -c ': error:' "$out/log")"
rm -rf "$out"
