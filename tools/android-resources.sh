#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# compiles their res/ and src/main/res with Debian's aapt2, links them against the framework-res.apk,
# writes R for the app and every library package, and the test_config.properties Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
work="$t/aar"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$t/generated-sources/r" "$t/aapt"
mkdir -p "$work" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aapt"
packages=()
flats=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$work/$name"
  for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)")
  if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
    aapt2 compile --dir "$work/$name/res" -o "$t/aapt/$name.zip"
    flats+=("$t/aapt/$name.zip")
  fi
done
for aar in "$t"/test-aars/*.aar; do
  unzip -qo "$aar" classes.jar -d "$work/test-$(basename "$aar" .aar)"
  unzip -qo "$work/test-$(basename "$aar" .aar)/classes.jar" -d "$t/test-classes"
done
aapt2 compile --dir "$base/src/main/res" -o "$t/aapt/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
link=(aapt2 link -o "$t/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml"
  --java "$t/generated-sources/r" --auto-add-overlay --extra-packages "$extra")
if [ -d "$base/src/main/assets" ]; then link+=(-A "$base/src/main/assets"); fi
"${link[@]}" "${flats[@]}" -R "$t/aapt/app.zip"
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$t/resources.ap_"
  echo "android_custom_package=com.fenvevel.sktechums"
  if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$t/test-classes/com/android/tools/test_config.properties"
