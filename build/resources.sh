#!/usr/bin/env bash
# Unpacks each AAR into target/classes and compiles the app's and the AARs' resources with aapt,
# writing R for every package and target/app-res.apk for Robolectric.
set -euo pipefail
shopt -s nullglob
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/aapt $T/ext
mkdir -p $T/aar-x $T/classes $T/generated-sources/aapt $T/ext/res/values
res=() pkgs=(cc.prirelia.camera com.lzy.imagepicker)
for aar in $T/aars/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d $T/classes -x 'META-INF/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
  done
  if [ -d "$d/res" ]; then
    # aapt 1 does not read aapt2's <id name="x"/> shorthand
    { grep -rlE '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# framework-res is API 29: newer attrs the AARs use, with their SDK 35 ids
cat > $T/ext/AndroidManifest.xml <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > $T/ext/res/values/public.xml <<'X'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <attr name="windowOptOutEdgeToEdgeEnforcement" format="boolean"/>
  <public type="attr" name="windowOptOutEdgeToEdgeEnforcement" id="0x0101069a"/>
</resources>
X
aapt package -f -x -M $T/ext/AndroidManifest.xml -S $T/ext/res -I $FW -F $T/ext.apk
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -I $T/ext.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" -J $T/generated-sources/aapt \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/app-res.apk 2>&1 | { grep -v "ResourceType W" || true; }
