#!/bin/sh
# Makes R for src/main/res and each AAR's res with Debian's aapt. usage: aapt.sh target
# R classes are also made in the packages listed in .ci/r-packages.txt (one a line), which the code imports.
set -e
T=$1
args=""; pk=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' $(grep -rl '<id name=' "$d/res" 2>/dev/null) /dev/null 2>/dev/null || true
  args="$args -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pk="$pk:$p"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $args -I /usr/share/android-framework-res/framework-res.apk --extra-packages com.veldevik.sdk$(sed "s/^/:/" .ci/r-packages.txt | tr -d "\n")$pk -J $T/generated-sources/r -F $T/resources.ap_
