#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: classes.jar into target/classes, res/ for aapt.
# Then runs aapt over the app's res and theirs, writing the R classes and target/resources.ap_.
set -e
t=target; rm -rf $t/aar-x $t/generated-sources/r; mkdir -p $t/aar-x $t/classes $t/generated-sources/r
pkgs="com.garbelix.wrapper.sdk:com.garbelix.sdk.survey"; res=""
for a in $t/aar/*.aar; do
  n=$(basename $a .aar); d=$t/aar-x/$n; mkdir -p $d
  (cd $d && jar xf ../../../$a)
  [ -f $d/classes.jar ] && (cd $t/classes && jar xf ../aar-x/$n/classes.jar && rm -rf META-INF)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    # aapt (v1) reads <item type="id"> but not the newer <id> shorthand
    sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' $d/res/values/values.xml 2>/dev/null || true
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    res="$res -S $d/res"; pkgs="$pkgs:$p"
  fi
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $assets $res \
  --auto-add-overlay --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
