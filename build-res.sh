#!/bin/sh
# Unpacks the AAR dependencies, links resources with aapt and writes Robolectric's test config.
set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}
rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for f in $(tr : " " < $T/aars.txt); do
  n=$(basename "$f" .aar); d=$T/aar/$n; mkdir -p $d; (cd $d && unzip -qo "$f")
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo $T/aar/$n/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages ${P#:}
printf "android_merged_manifest=%s\nandroid_resource_apk=%s\n" "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
