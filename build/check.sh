#!/usr/bin/env bash
# Developer check: compiles all sources (src/main/java, stubs/, generated R) with javac into a
# private temp folder, without touching target/classes, and prints the errors (or "OK").
# Needs one `mvn generate-sources` and `mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test` first.
# Usage: build/check.sh [grep-pattern-for-errors]
cd "$(dirname "$0")/.."
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' > "$out/files"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -proc:none -d "$out/classes" \
  -cp "$(cat target/cp.txt):target/classes" @"$out/files" > "$out/log" 2>&1
rc=$?
if [ $rc -eq 0 ]; then echo OK; else
  if [ -n "${1:-}" ]; then grep -A3 -E "$1" "$out/log"; else cat "$out/log"; fi
  grep -E '^[0-9]+ errors?$' "$out/log"
fi
rm -rf "$out"
