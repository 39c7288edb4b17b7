#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes), then runs Debian's aapt once over
# the app's res and every AAR's res: R for the app and each AAR package, and target/resources.ap_
# with the Robolectric test config that points at it. The test AARs' classes go to target/test-classes.
# Usage: aapt.sh <aar dir> <generated source dir> <target dir> <test aar dir>
set -euo pipefail
aars=$1 gen=$2 target=$3 testaars=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
# unpack <aar> <classes dir>: the AAR beside itself, its classes.jar into the classes dir
unpack() {
  dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}
res=() pkgs=()
for aar in "$aars"/*.aar; do
  unpack "$aar" "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$testaars"/*.aar; do unpack "$aar" "$target/test-classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cn.valmetec.deepmonitor
PROPS
