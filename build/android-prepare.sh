#!/usr/bin/env bash
# Android steps that Maven has no plugin for here: unpack the AARs that maven-dependency-plugin
# copied to target/aars (their classes go to target/classes), then make R with Debian's aapt from
# src/main/res and the AARs' res, and tell Robolectric where the resources apk and manifest are.
# Usage: android-prepare.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
target=$PWD/target
mkdir -p "$target/aar" "$target/classes/com/android/tools" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        # Debian's aapt (API 29) takes neither <id name=".."/> in values nor the API 31 android:lStar.
        if [ -d "$dir/res" ]; then
            { grep -rl --include='*.xml' -e '<id name=' -e 'android:lStar' "$dir/res" || true; } | while read -r f; do
                sed -i -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' "$f"
            done
        fi
    fi
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true; }
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -S src/main/res "${res_args[@]}" \
    -M src/main/AndroidManifest.xml --extra-packages "$extra" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
