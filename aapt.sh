#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied (their classes
# onto the class path of their scope), makes R with Debian's aapt over the app's and the libraries'
# resources, and tells Robolectric where the manifest and the resource apk are.
set -e
cd target
rm -rf aar
res= pkgs=
for aar in dependency/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=aar/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=classes
    [ "$scope" = test ] && out=test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ "$scope" = test ] && continue
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res="$res -S $dir/res"
    pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
main=$(cd ../src/main && pwd)
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" $res -A "$main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(printf '%s\n' $pkgs | sort -u | paste -sd:)" -F app-res.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=tv.zaltaria.app.zaltaria\n' \
    "$main/AndroidManifest.xml" "$PWD/app-res.ap_" > test-classes/com/android/tools/test_config.properties
