#!/bin/sh
# Unpacks the aar dependencies (their classes into target/classes, their resources beside them)
# and runs Debian's aapt, which writes R for the app and each library package that has resources,
# and the resources.ap_ that Robolectric reads through com/android/tools/test_config.properties.
set -e
aars=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=""
packages=""
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx comes only with Palette and the test libraries; its resources stay out of aapt.
    case "$package" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
    packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The project keeps its own Manifest class for the C2D_MESSAGE permission.
rm -f "$target/generated-sources/r/com/gardazo/app/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.gardazo.app
EOF
