#!/bin/bash
# Unpacks the AARs Maven copied into target/aar, packs the app's and the libraries' resources with Debian's aapt
# into R classes and a resource apk, and tells Robolectric where they are. Run by Maven at generate-sources.
set -euo pipefail
pkg=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar-unpacked $t/aar-classes $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res_args=() extra=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$t/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d $t/aar-classes
    done
  fi
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    extra+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
cp -r $t/aar-classes/. $t/classes/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
