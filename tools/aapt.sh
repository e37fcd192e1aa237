#!/bin/bash
# Packs the app's resources with Debian's aapt v1: resources.ap_, R.java of the app (com.galleza.deep, and with the
# same ids com.galleza.soulmatch, com.quavatro.ingkee.base.ui and com.quavatro.tenon.login), R.java of every AAR package, and the
# test_config.properties through which Robolectric finds the manifest and the resource apk. The manifest's ${channel}
# is the build's channel.
# usage: aapt.sh <project root> <app target dir> <androidx-libs target dir> <channel>
set -e
root="$1"; target="$2"; aars="$3/aars"
out="$target/aapt"; gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$out" "$gen"
sed "s/\${channel}/$4/" "$root/src/main/AndroidManifest.xml" > "$out/AndroidManifest.xml"
res=(-S "$root/src/main/res")
for d in $(ls -d "$aars"/*/res 2>/dev/null | sort); do res+=(-S "$d"); done
for d in $(ls -d "$aars"/*/ids-res 2>/dev/null | sort); do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$out/AndroidManifest.xml" "${res[@]}" $([ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages com.galleza.soulmatch:com.quavatro.ingkee.base.ui:com.quavatro.tenon.login \
  --output-text-symbols "$out" -F "$out/resources.ap_"
for dir in "$aars"/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" -f "$root/tools/r-from-symbols.awk" "$out/R.txt" "$dir/R.txt" > "$gen/${pkg//.//}/R.java"
done
cfg="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$cfg"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.galleza.deep\n' \
  "$out/AndroidManifest.xml" "$out/resources.ap_" > "$cfg/test_config.properties"
