#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied to target/aars, links their resources
# with src/main/res through Debian's aapt2, and writes R.java, the linked resources (target/app.ap_)
# and Robolectric's test_config.properties. Maven runs it before compiling (see pom.xml).
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/aar $t/res $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
libs=() packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $t/res/$name.zip ] || aapt2 compile --dir "$dir/res" -o $t/res/$name.zip
    libs+=(-R $t/res/$name.zip)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -f $t/app-res.zip
aapt2 compile --dir src/main/res -o $t/app-res.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" $t/app-res.zip -A src/main/assets \
  --java $t/generated-sources/r --extra-packages "$extra" -o $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.cyririo.paradmadadkari
PROPS
