#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res for aapt), runs aapt over the app's and the libraries'
# resources, and writes the test_config.properties through which Robolectric finds the manifest and resource APK.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools
args=(); pkgs=()
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-res/$n
  mkdir -p "$d"; unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 knows no <id> tag: write those ids as <item type="id">
    grep -rl '<id ' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ -J $T/generated-sources/r
rm -rf $T/generated-sources/r/com/valnonex
# The given R.java has anim at type 0x01 and attr at 0x04; aapt 1 insists type 0x01 is attr: swap them back
python3 scripts/swaptypes.py $T/resources.ap_ $T/resources.ap_
find $T/generated-sources/r -name R.java -exec sed -i -E 's/0x7f01([0-9a-f]{4})/0x7fXX\1/g; s/0x7f04([0-9a-f]{4})/0x7f01\1/g; s/0x7fXX/0x7f04/g' {} +
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $T)/resources.ap_
android_custom_package=com.valnonex.travelstorys
P
