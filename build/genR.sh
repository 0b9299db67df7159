#!/usr/bin/env bash
# Unpacks the AARs (their classes onto the class path in target/classes), then makes R.java for the app and for
# the libraries whose code reads their own R, and the resource package (target/resources.ap_) that Robolectric
# loads, with Debian's aapt over src/main/res and the AARs' res/.
set -e
cd "$(dirname "$0")/.."
aars=target/aars
out=target/generated-sources/r
mkdir -p "$out" "$aars" target/classes
for f in target/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "../../../$f")
    [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar" && rm -rf META-INF)
  fi
done
args=() pkgs=(com.bravizo.pdfscan)
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$out" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.bravizo.lib \
  --extra-packages "$extra" -F target/resources.ap_
