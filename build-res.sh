#!/bin/bash
# Android build steps Maven lacks (used by pom.xml and the team's check script).
#  build-res.sh unpack AARLIST DIR          - unzip each AAR's classes.jar and libs/*.jar into DIR
#  build-res.sh res OUT AARLIST MANIFEST RES [TESTDIR] - patch AAR res for aapt v1, aapt: OUT/r (R.java), OUT/resources.ap_;
#     with TESTDIR also Robolectric's TESTDIR/com/android/tools/test_config.properties
set -e
mode=$1; shift
aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
xdir() { local d=$2/$(basename "$1" .aar); [ -d "$d" ] || { unzip -qo "$1" -d "$d.$$" && mv -T "$d.$$" "$d" 2>/dev/null || rm -rf "$d.$$"; }; echo "$d"; }
if [ "$mode" = unpack ]; then
  list=$1; dir=$2; mkdir -p "$dir"
  stamp=$dir/.aars; [ "$(cat "$stamp" 2>/dev/null)" = "$(cat "$list")" ] && exit 0
  tmp=$(mktemp -d)
  for a in $(aars "$list"); do
    d=$(xdir "$a" "$tmp")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dir"; done
  done
  rm -rf "$tmp"; cp "$list" "$stamp"; exit 0
fi
OUT=$1; list=$2; manifest=$3; res=$4; testdir=$5
AARDIR=${AARDIR:-$OUT/aar}; mkdir -p "$AARDIR"
args=(); pkgs=()
for a in $(aars "$list"); do
  d=$(xdir "$a" "$AARDIR")
  [ -d "$d/res" ] || [ -s "$d/R.txt" ] || continue
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  [ -d "$d/res" ] || continue
  if [ ! -f "$d/.patched" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' {} +
    touch "$d/.patched"
  fi
  args+=(-S "$d/res")
done
# aapt v1 rejects forward @id/ references: declare every @+id/ name up front (res/navigation graphs live in xml/, aliased in values).
gen=$OUT/gen; rm -rf "$gen"; mkdir -p "$gen/values"
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_]+' "$res" "${args[@]/#-S/}" 2>/dev/null | sort -u | sed -E 's|@\+id/(.*)|<item type="id" name="\1"/>|'
  echo '</resources>'; } > "$gen/values/build_ids.xml"
rm -rf "$OUT/r.new"; mkdir -p "$OUT/r.new"
aapt package -f -m --auto-add-overlay -M "$manifest" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$res" -S "$gen" "${args[@]}" -J "$OUT/r.new" \
  $([ -z "$APP_R_ONLY" ] && echo --extra-packages "$(IFS=:; echo "${pkgs[*]}")") -F "$OUT/resources.ap_"
# replace only changed R.java files, so an unchanged R is not recompiled
(cd "$OUT/r.new" && find . -name R.java) | while read -r f; do
  cmp -s "$OUT/r.new/$f" "$OUT/r/$f" || { mkdir -p "$(dirname "$OUT/r/$f")"; cp "$OUT/r.new/$f" "$OUT/r/$f"; }; done
rm -rf "$OUT/r.new"
if [ -n "$testdir" ]; then
  mkdir -p "$testdir/com/android/tools"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.island.appnextg\n' \
    "$(realpath "$manifest")" "$(realpath "$OUT/resources.ap_")" > "$testdir/com/android/tools/test_config.properties"
fi
