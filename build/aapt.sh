#!/usr/bin/env bash
# Links src/main/res (and each AndroidX AAR's res) with Debian's aapt into the R classes that the
# code imports and into the resource package that Robolectric reads; puts each AAR's classes.jar
# into the classes. Usage: aapt.sh TARGET_DIR
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes/com/android/tools"
res_args=(-S "$root/src/main/res")
packages=(com.lanritec.shanyan.shanyan_alive_check com.obvavo.sdk.android.alive com.obvavo.sdk.android.alive.ui)
for file in "$target"/aar/*.aar "$target"/test-aar/*.aar; do
  [ -f "$file" ] || continue
  dir=${file%-*.aar}
  [ "${dir%/*}" = "$target/test-aar" ] && dir=$target/test-aar/$(basename "$dir" | sed 's/-[0-9].*//')
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$file" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
done
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -f "$aar/classes.jar" ]; then
    (cd "$target/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*')
  fi
done
if [ -f "$target/test-aar/monitor/classes.jar" ]; then
  mkdir -p "$target/test-classes" && (cd "$target/test-classes" && unzip -qo "$target/test-aar/monitor/classes.jar" -x 'META-INF/*')
fi
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=cn.renletro.flutter.im
PROPS
