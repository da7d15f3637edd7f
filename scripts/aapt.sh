#!/bin/bash
# Resource step, run by Maven before compiling: unpacks the AAR dependencies (their classes into
# target/classes, their res/ for aapt), builds R with Debian's aapt against the framework's
# resources, and writes the resource package and test_config.properties that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=${BUILD_DIR:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-classes $T/generated-sources/r
mkdir -p $T/aar $T/aar-classes $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=(com.alibaba.sdk.android)
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  if [[ "$d" == *refresh-layout-kernel* ]]; then
    # built against the old support library: its classes get the AndroidX names
    mkdir -p "$d/classes" && unzip -qo "$d/classes.jar" -d "$d/classes" && python3 scripts/jetify.py "$d/classes"
    cp -r "$d/classes/." $T/aar-classes/
  else
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/aar-classes
  fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/aar-classes; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
cp -r $T/aar-classes/. $T/classes/
aapt package -f -m --auto-add-overlay --no-version-vectors -I $FW -M src/main/AndroidManifest.xml \
  -A src/main/assets -S src/main/res "${RES[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=cn.com.elnetor.app.itasktour
P
