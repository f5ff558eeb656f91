#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res/ for aapt) and runs Debian's aapt,
# which writes R for the app and the support libraries and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar-res" "$out/classes" "$out/generated-sources/r"
res_args=()
for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
# Libraries that Robolectric brings as AARs (androidx.test) go on the test classpath.
mkdir -p "$out/test-classes"
for aar in "$out"/test-aar/*.aar; do
    [ -f "$aar" ] || continue
    unzip -q -o -p "$aar" classes.jar > "$out/test-aar/classes.jar"
    unzip -q -o "$out/test-aar/classes.jar" -d "$out/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.graphics.drawable:android.support.transition \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
