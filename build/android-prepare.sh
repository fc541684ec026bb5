#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files,
# puts their classes.jar + libs/*.jar classes into target/classes (javac and
# surefire both see that directory), and runs Debian's aapt (v1) over
# src/main/res + every AAR's res/ to make R.java files (app + library packages)
# and the binary resource table target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

xzip() { # xzip ARCHIVE DESTDIR   (unzip if installed, else the JDK's jar)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else local a; a=$(realpath "$1"); (cd "$2" && jar xf "$a"); fi
}

# up to date? (nothing newer than the last resource table) -> skip, so javac can skip too
if [ -f $T/resources.ap_ ] && [ -d $T/generated-sources/r ] && \
   [ -z "$(find pom.xml build src/main/res src/main/AndroidManifest.xml $T/aar-files $( [ -d src/main/assets ] && echo src/main/assets) -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
  echo "android-prepare: up to date"; exit 0
fi
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/generated-sources/r
ress=(); pkgs=()
for aar in $T/aar-files/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aars/$n
  xzip "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && xzip "$j" $T/classes
  done
  # the old support library (Glide 3 looks for its FragmentActivity) brings classes only
  case "$n" in support-*) continue;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # each library whose R.txt is non-empty needs its own R class (same ids as the app's)
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then pkgs+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax -> aapt v1 syntax
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
      s/<id name=/<item type="id" name=/g;
      s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
      s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;'
    # aapt v1 wants ids declared before use: make every @id/ in layouts etc. an @+id/
    find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
    ress+=(-S "$d/res")
  fi
done
extra=$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" "${assets[@]}" \
  -I "$FW" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$extra"
# aapt writes javadoc for every styleable in every R.java (~2 MB each): strip comments so javac is faster
find $T/generated-sources/r -name R.java -print0 | xargs -0 -r perl -0pi -e 's{/\*\*.*?\*/}{}gs'
echo "android-prepare: $((${#ress[@]}/2)) AAR res dirs merged; R classes for the app and: $extra"
