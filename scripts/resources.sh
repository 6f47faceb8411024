#!/usr/bin/env bash
# Resource step of the build (run by Maven at generate-sources): unpacks the AAR libraries, puts their
# classes on the classpath (target/classes) and runs aapt to make R for the app and every library
# package plus the resource APK that Robolectric loads through test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
unpacked="$target/aar-unpacked"
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$unpacked/$name"
    if [ -f "$unpacked/$name/classes.jar" ]; then
        unzip -q -o "$unpacked/$name/classes.jar" '*.class' -d "$target/classes"
    fi
    if [ -d "$unpacked/$name/res" ] && [ -n "$(ls -A "$unpacked/$name/res")" ]; then
        res_args+=(-S "$unpacked/$name/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -n 1)")
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.android.qb.xfsspopularizequestionapp
PROPS
