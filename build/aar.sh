#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (app) and target/aar-test (tests), puts their
# classes on the class paths and builds R and the resource APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/test-classes target/generated-sources/r
unpack() { # $1 folder of AARs, $2 class output folder
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$OLDPWD/$jar" && rm -rf META-INF); fi
        done
    done
}
unpack target/aar target/classes
unpack target/aar-test target/test-classes
res=(-S src/main/res) packages=()
for dir in target/aar/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
