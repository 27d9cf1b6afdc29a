#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path (target/classes), links every resource
# with aapt2 into target/resources.ap_ and writes the R classes and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-zips" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/res-zips" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=(com.tencent.qcloud.tim.uikit com.huantansheng.easyphotos)
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar) d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/res-zips/$name.zip"
    res+=(-R "$T/res-zips/$name.zip")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
app=()
for dir in src/main/res stubs/sdk/res; do
  if [ -d "$dir" ]; then
    aapt2 compile --dir "$dir" -o "$T/res-zips/app-$(echo "$dir" | tr / -).zip"
    app+=(-R "$T/res-zips/app-$(echo "$dir" | tr / -).zip")
  fi
done
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay "${res[@]}" "${app[@]}" \
  --java "$T/generated-sources/r" --custom-package com.velbevan.pinshe \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -A src/main/assets \
  -o "$T/resources.ap_" --min-sdk-version 21 --target-sdk-version 29
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
