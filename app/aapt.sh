#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt (aapt1): the R classes (the app's, com.melnodex.cailing, and the
# support libraries' own, from their unpacked AARs) into target/generated-sources/r, and the resource package
# that Robolectric reads (target/app.ap_, named in src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
aar=../support/target/aar
args=() packages=()
for d in "$aar"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J target/generated-sources/r -F target/app.ap_
