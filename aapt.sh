#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks the support library's AARs, puts their classes in
# target/classes, runs aapt on the app's and the AARs' resources (R.java and the resource table),
# and tells Robolectric where the manifest and the resource table are.
# Arguments: aar dir, classes dir, R source dir, test classes dir, framework-res.apk
set -e
aars=$1 classes=$2 rdir=$3 testclasses=$4 framework=$5
res='' pkgs=''
for a in "$aars"/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"
    case $d in */androidx.test*) continue;; esac
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${pkgs#:}" -I "$framework" -F target/resources.ap_
mkdir -p "$testclasses/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.galnolia.cantonlife\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > "$testclasses/com/android/tools/test_config.properties"
