#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: puts the AARs' classes on the class path and has
# Debian's aapt write R for com.weldalia.authentication, com.vellelia.truelifelogin and every AAR
# package, plus the binary resource file that Robolectric reads.
set -euo pipefail
base=$(cd .. && pwd)
mkdir -p classes generated-sources/r test-classes/com/android/tools
for f in aar/*.aar; do
  d=${f%.aar}
  mkdir -p "$d" && (cd "$d" && unzip -qo "../$(basename "$f")")
  if [ -f "$d/classes.jar" ]; then (cd classes && unzip -qqo "../$d/classes.jar" -x 'META-INF/*'); fi
done
# aapt v1 reads neither <id name="x"/> nor a format on an android: attribute in compiled AAR values
sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' aar/*/res/values/values.xml
res=() pkgs=com.vellelia.truelifelogin
for d in aar/*/; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -J generated-sources/r \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.weldalia.authentication\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
