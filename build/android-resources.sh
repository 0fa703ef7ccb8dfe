#!/bin/bash
# Unpacks the Android libraries that Maven copied into target/aar, then lets aapt build R and the
# resource package that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r $T/generated-sources/apklib
mkdir -p $T/aar-unpacked $T/classes $T/generated-sources/r $T/generated-sources/apklib $T/test-classes/com/android/tools
res_args=()
packages=()
for lib in $T/aar/*; do
    name=$(basename "${lib%.*}")
    dir=$T/aar-unpacked/$name
    unzip -q -o "$lib" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d $T/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$dir/src/com/viewpagerindicator" ]; then
        mkdir -p $T/generated-sources/apklib/com/viewpagerindicator
        cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $T/generated-sources/apklib/com/viewpagerindicator/
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.draronor.landscape.gogglephotoframes.pv4
PROPS
