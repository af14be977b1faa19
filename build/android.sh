#!/usr/bin/env bash
# Android build step that Maven cannot do by itself: unpacks the aar dependencies that
# maven-dependency-plugin copied to TARGET/aars (their classes.jar onto the class path, the
# resources of androidx.core, whose classes read their own R), then compiles the app's resources
# with Debian's aapt into the R classes and the resource package that Robolectric loads.
# Usage: android.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=$2
classes=$target/classes
generated=$target/generated-sources/aapt
mkdir -p "$classes" "$target/aar" "$generated"

for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            (cd "$classes" && jar xf "$jar")
        fi
    done
done

core_res=$(ls -d "$target"/aar/core-1.*/res)
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" -S "$core_res" \
    -I "$framework" \
    --extra-packages androidx.core \
    -J "$generated" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.norravia.tradus
PROPS
