#!/usr/bin/env bash
# Maven's generate-sources step: the AARs' classes, R and the resource package with the assets (aapt),
# Robolectric's test_config.properties and the native library libarrangephoto.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native
for a in gpuimage-library facebook-android-sdk monitor; do
  rm -rf $T/aar/$a && mkdir -p $T/aar/$a && unzip -qo $T/aar/$a.aar -d $T/aar/$a
done
(cd $T/classes && unzip -qo ../aar/gpuimage-library/classes.jar -x 'META-INF/*' && unzip -qo ../aar/facebook-android-sdk/classes.jar -x 'META-INF/*')
aapt package -f -m --auto-add-overlay --extra-packages com.facebook.android \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $T/aar/facebook-android-sdk/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=jp.co.dradanor.Snapeee\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/libarrangephoto.so src/main/jni/arrangephoto.c
