#!/bin/sh
# Run by Maven in generate-sources: puts the classes of each AAR that target/aar holds on the class
# path, makes R and the resource file with Debian's aapt, and writes Robolectric's test config.
set -e
T="$PWD/target"
unpack() { # $1: folder of AARs, $2: where their classes go, $3: folder of AARs to skip
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] && [ ! -e "$3/$(basename "$aar")" ] || continue
        dir="$T/aar/x/$(basename "$aar" .aar)"
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$2" && jar xf "$dir/classes.jar")
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES="$RES -S $dir/res"; fi
        if [ -s "$dir/R.txt" ]; then
            PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
        fi
    done
    rm -rf "$2/META-INF/MANIFEST.MF"
    find "$2" -name '*.kotlin_module' -delete
}
RES=""; PKGS=""
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-aar-classes" "$T/aar/main"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${PKGS#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.peldalix.cake.cooking
EOF
