#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt (v1) over the libraries' resources, generates the
# libraries' R classes (the app keeps its committed R.java), and writes Robolectric's test config.
# Usage: aapt.sh <app module dir> <deps target dir>...
set -euo pipefail
app=$1; shift
target="$app/target"; root="$app/.."
work="$target/res-libs"; gen="$target/generated-sources/r"
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$target/test-classes/com/android/tools"
args=(); pkgs=()
for deps in "$@"; do
  for aar in "$deps"/aars/*; do
    [ -d "$aar/res" ] || continue
    name=$(basename "$aar"); out="$work/$name"; mkdir -p "$out"
    for dir in "$aar"/res/*; do
      base=$(basename "$dir")
      # aapt v1 knows API levels up to 29 only.
      if [[ "$base" =~ -v([0-9]+) ]] && [ "${BASH_REMATCH[1]}" -ge 30 ]; then continue; fi
      mkdir -p "$out/$base"
      for f in "$dir"/*; do
        if [[ "$base" == values* ]]; then
          sed -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' "$f" > "$out/$base/$(basename "$f")"
        else cp "$f" "$out/$base/"; fi
      done
    done
    args+=(-S "$out")
    if [ -s "$aar/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
rm -f "$gen/dev/belvovik/eunomia/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(cd "$root" && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=dev.belvovik.eunomia
PROPS
