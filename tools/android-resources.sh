#!/bin/bash
# Called by pom.xml: unpacks the AAR dependencies (classes into the output folders, resources for aapt)
# and compiles the app's and the libraries' resources with Debian's aapt into R.java and target/resources.ap_.
set -euo pipefail
T=target
mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=com.umeng.umzid
for scope in main test; do
  # kotlinc leaves its own output folder off the class path, so the library classes get folders of their own.
  dest=$T/aar-classes; [ $scope = test ] && dest=$T/aar-test-classes
  for aar in $T/aars-$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      unzip -qo "$aar" -d "$d"
      # aapt 1 refuses three forms that newer AAR resources use.
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    rm -f "$dest/module-info.class"
    if [ $scope = main ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
  done
done
mkdir -p $T/classes $T/test-classes
cp -r $T/aar-classes/. $T/classes/
cp -r $T/aar-test-classes/. $T/test-classes/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
