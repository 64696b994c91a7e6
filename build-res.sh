#!/bin/sh
# Turns the app's res/ and manifest, with the res/ of the AndroidX AARs that Maven copied to target/aar,
# into target/app.apk with Debian's aapt, puts the AARs' classes and the libraries' R classes in
# target/classes, and points Robolectric at the apk. The app keeps its own hand-written R.java.
set -e
T=target
mkdir -p $T/classes $T/gen $T/test-classes/com/android/tools
RES= PKGS=
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -oq "$a" -d "$d"; unzip -oq "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    # aapt v1 takes only the long form of an id declaration
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
PKGS=${PKGS#:}
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/app.apk -J $T/gen \
  --custom-package "${PKGS%%:*}" --extra-packages "${PKGS#*:}"
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
P
