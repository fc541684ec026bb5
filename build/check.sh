#!/bin/bash
# Quick compile check for work in progress, beside the Maven build: makes R into a private folder
# and compiles the given Java files (and what they use) with javac, printing only the errors in
# the given files (all errors with ALL=1). Needs one `mvn generate-sources` run first.
# Usage: build/check.sh NAME FILE.java...
set -uo pipefail
cd "$(dirname "$0")/.."
name=$1; shift
out=/tmp/check-$name; rm -rf "$out"; mkdir -p "$out/r" "$out/classes"
mapfile -t ress < target/aapt-res-args.txt
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" \
  --extra-packages "$(cat target/aapt-extra-packages.txt)" >"$out/aapt.log" 2>&1 || { grep -v 'nothing matches overlay' "$out/aapt.log"; exit 1; }
[ -f target/check-cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/check-cp.txt >/dev/null
cp=$(cat target/check-cp.txt):$(ls target/aars/*/classes.jar target/aars/*/libs/*.jar 2>/dev/null | paste -sd:)
javac -nowarn -proc:none -implicit:none -Xmaxerrs 100000 -encoding UTF-8 -d "$out/classes" -cp "$cp" \
  -sourcepath "src/main/java:stubs/firebase-auth:stubs/exoplayer:$out/r" "$@" >"$out/javac.log" 2>&1
status=$?
if [ -n "${ALL:-}" ]; then cat "$out/javac.log"; else
  pat=$(printf '%s\n' "$@" | sed 's|.*/||' | paste -sd'|')
  awk -v pat="^.*/($pat):[0-9]+: error" 'BEGIN{p=0} /: error:/{p = ($0 ~ pat)} /^[0-9]+ errors?$/{p=0} p' "$out/javac.log"
fi
echo "javac exit $status; $(grep -c ': error:' "$out/javac.log") errors in all (javac.log: $out/javac.log)"
