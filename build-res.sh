#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the AARs onto the class path,
# compile and link resources with Debian's aapt2 into a resource APK and the R classes,
# and tell Robolectric where the APK, manifest and assets are.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
packages=()
overlays=()
for f in $(tr ':' '\n' < "$T/deps.txt" | grep '\.aar$'); do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  if [ ! -e "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'
    done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$T/flat/$n.zip" ] || aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
    overlays+=(-R "$T/flat/$n.zip")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -f "$T/flat/app.zip"
aapt2 compile --dir "$B/src/main/res" -o "$T/flat/app.zip"
extra=$(IFS=:; echo "com.ixviria.android.videoclip:${packages[*]}")
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt2 link -o "$T/resources.apk" -I "$FW" --manifest "$B/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${overlays[@]}" -R "$T/flat/app.zip" \
  --java "$T/generated-sources/r" --extra-packages "$extra" --no-version-vectors --warn-manifest-validation
mkdir -p "$B/src/main/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.apk
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.ixviria.videoclip
EOF
