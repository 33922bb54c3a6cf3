#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs (classes into target/classes,
# resources to aapt), builds the asset databases from plain SQL, and makes R and the resource package with aapt.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/aar" "$T/assets" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
resdirs=()
pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# asset databases, made from SQL
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
for db in TCSLData:TCSLData.db3.0.rz TCSLManage:TCSLManage.db; do
  sql="src/main/sql/${db%%:*}.sql"; out="$T/assets/${db#*:}"
  if [ -f "$sql" ] && { [ ! -f "$out" ] || [ "$sql" -nt "$out" ]; }; then
    rm -f "$out"; sqlite3 "$out" < "$sql"
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$T/resources.ap_"
top=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/$T/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/$T/assets
android_custom_package=cn.com.pelribex.canyin7
PROPS
