#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res/ for aapt), then has Debian's aapt
# make R and the resource APK that Robolectric reads (com/android/tools/test_config.properties) from the
# manifest of the product with application id $2 (a kiosk's manifest for a kiosk, the main one otherwise),
# its package set to that id.
set -euo pipefail
target=$1
app_id=$2
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
out=$target/aar-unpacked
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    # androidx (brought by firebase) redefines the support library's attributes: its res is left out
    if [[ $(basename "$dir") != androidx.* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
case $app_id in
    *squirrel*|*kiosk*|*tempus*|*burotechnik*|*sigmatech*) manifest=src/main/AndroidManifest-kiosk.xml ;;
    *) manifest=src/main/AndroidManifest.xml ;;
esac
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
sed "s/$package/$app_id/g" "$manifest" > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$target/AndroidManifest.xml" -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" --custom-package com.evnezo.android.remotix \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/remotix.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/remotix.ap_
android_merged_manifest=$target/AndroidManifest.xml
android_custom_package=com.evnezo.android.remotix
PROPS
