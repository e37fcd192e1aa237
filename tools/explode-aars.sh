#!/bin/bash
# Explodes every AAR in $1/aar-files: res/, R.txt and AndroidManifest.xml go to $1/aars/<group>.<artifact>/,
# classes.jar (and libs/*.jar) are unpacked into $1/classes. The res/ is rewritten for aapt v1
# (aapt1-compat.pl) and ids-res/ declares every id of R.txt (material layouts use @id/x without @+id/x).
set -e
target="$1"
tools="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/classes" "$target/aars"
unpack() { # zip dest [members...]
  if command -v unzip >/dev/null; then unzip -qo "$@"; else local z="$1" d="$2"; shift 2; (mkdir -p "$d" && cd "$d" && jar xf "$z" "$@"); fi
}
for aar in "$target"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  name="$(basename "$aar" .aar)"
  dir="$target/aars/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  if command -v unzip >/dev/null; then unzip -qo "$aar" -d "$dir"; else (cd "$dir" && jar xf "$aar"); fi
  [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unpack "$lib" -d "$target/classes" -x 'META-INF/MANIFEST.MF'; done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -pi "$tools/aapt1-compat.pl"
    find "$dir/res" -maxdepth 1 -type d -name '*-v3[1-9]*' -exec rm -rf {} +
  fi
  if [ -s "$dir/R.txt" ] && grep -q '^int id ' "$dir/R.txt"; then
    mkdir -p "$dir/ids-res/values"
    { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
      awk '$1=="int" && $2=="id" {print "  <item type=\"id\" name=\"" $3 "\"/>"}' "$dir/R.txt"
      echo '</resources>'; } > "$dir/ids-res/values/ids.xml"
  fi
done
# SmartRefreshLayout 2 is built against android.support: point its classes at AndroidX.
[ -d "$target/classes/com/scwang" ] && java -cp "$target/jetifier/*" "$tools/Jetify.java" "$target/classes/com/scwang"
exit 0
