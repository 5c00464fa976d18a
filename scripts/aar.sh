#!/bin/bash
# Unzips each AAR that Maven copied into target/aar, puts its classes on the class path
# (target/classes; androidx.test:monitor that Robolectric brings among them) and runs aapt once to
# make R for the app and for every AAR package.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES=() PKGS=()
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  x=(); [[ $d == *sugar* ]] && x=(-x 'com/orm/SugarContext.class')  # stubs/java has its own
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes "${x[@]}"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  PKGS+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
# The app keeps its own Manifest class.
rm -f $T/generated-sources/r/com/evdaria/chromecastapps/Manifest.java
