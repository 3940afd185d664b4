#!/usr/bin/env bash
# Build step (run by exec-maven-plugin in generate-sources): puts each AAR's classes into
# target/classes, links the app's and the AARs' resources with aapt into target/resources.ap_
# with one R class per package (all sharing one id table), and tells Robolectric where they are.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
mkdir -p "$t/classes" "$t/aar-x" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
pkgs=lorrolin.com.editorcore:lorrolin.com.collage:com.lorrolin.socialnetwork:lorrolin.com.enhancemodule:lorrolin.com.lightmodule:lorrolin.com.backgroundmodule:lorrolin.com.blurmodule:lorrolin.com.splashmodule:lorrolin.com.cutmodule:lorrolin.com.stickermodule:lorrolin.com.paintmodule:lorrolin.com.text:lorrolin.com.framemodule:lorrolin.com.overlaysmodule:lorrolin.com.pixeleffectsmodule
res=()
for aar in "$t"/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
    --auto-add-overlay --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.lorrolin.android
PROPS
