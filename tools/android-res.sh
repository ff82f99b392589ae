#!/usr/bin/env bash
# Unpacks the aars onto the classpath and runs aapt: R for the app and every library package, and the resource apk Robolectric reads.
# Arguments: BASEDIR BUILDDIR FRAMEWORK_APK EXTRA_PACKAGES
set -euo pipefail; shopt -s nullglob
BASE=$1; OUT=$2; FRAMEWORK=$3; EXTRA=${4:-}; AAPT=${AAPT:-aapt}
for t in "$AAPT" unzip; do command -v "$t" >/dev/null || { echo "android-res.sh: $t missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
GEN=$OUT/generated-sources/aapt
rm -rf "$GEN" "$OUT/aar"; mkdir -p "$GEN" "$OUT/aar" "$OUT/classes"
res=(-S "$BASE/src/main/res"); pkgs=(${EXTRA//[:,]/ })
for f in "$OUT"/aar-files/*.aar; do
  d=$OUT/aar/$(basename "$f" .aar); unzip -qq -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$OUT/classes"; fi
  done
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi      # first -S wins on a duplicate: the app's res goes first
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF"
"$AAPT" package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$BASE/src/main/assets" -I "$FRAMEWORK" -J "$GEN" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$OUT/resources.ap_"
