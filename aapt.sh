#!/bin/sh
# Run by the build (pom.xml) with the build folder: unpacks each AAR that copy-dependencies put in
# aars/ into a folder of its own, adds its classes to the app's (androidx.test's to the tests'),
# makes R and a resource apk from the app's res and each AAR's, and points Robolectric at them.
set -e
out=$1 top=$(cd "$(dirname "$0")" && pwd)
classes=$out/classes tests=$out/test-classes
mkdir -p "$classes" "$tests/com/android/tools" "$out/generated-sources/r"
cd "$out/aars"
res="-S $top/src/main/res" packages=
for aar in *.aar; do
    dir=$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir "$dir" && (cd "$dir" && jar xf "../$aar")
    case $dir in androidx.test.*) into=$tests ;; *) into=$classes ;; esac
    (cd "$into" && jar xf "$out/aars/$dir/classes.jar" && rm -rf META-INF)
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay $res --extra-packages "${packages#:}" \
    -M "$top/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$tests/com/android/tools/test_config.properties" <<END
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=br.jalvitra.boseduc
END
