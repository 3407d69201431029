#!/usr/bin/env bash
# Puts the classes of the AAR dependencies into the output folders and runs aapt over the app's
# resources and theirs, making the R classes and the resources apk that Robolectric reads.
#   $1 target folder (holding aar-main.txt and aar-test.txt)   $2 resources apk to write
set -euo pipefail
target=$1 apk=$2
base=$(cd "$(dirname "$0")/.." && pwd)
stamp=$target/aar.stamp
sum=$(cat "$target"/aar-*.txt "$base"/src/main/AndroidManifest.xml; find "$base/src/main/res" -type f -exec md5sum {} + | sort)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$(md5sum <<<"$sum")" ] && [ -f "$apk" ]; then exit 0; fi

unpack() { # $1 list file, $2 class output, $3 prefix
  local n=0 f dir
  IFS=: read -ra aars <<<"$(cat "$1")"
  for f in "${aars[@]}"; do
    [ -n "$f" ] || continue
    n=$((n + 1)); dir=$target/aar/$3$n
    rm -rf "$dir"; mkdir -p "$dir" "$2"
    unzip -qo "$f" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    if [ "$3" = m ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      fi
    fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

res=() pkgs=(cn.zalvotec.base cn.zalvotec.device cn.zalvotec.map cn.zalvotec.msg cn.zalvotec.user cn.zalvotec.web)
unpack "$target/aar-main.txt" "$target/classes" m
unpack "$target/aar-test.txt" "$target/test-classes" t
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

mkdir -p "$target/generated-sources/r" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$apk"
md5sum <<<"$sum" >"$stamp"
