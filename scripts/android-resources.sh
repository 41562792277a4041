#!/usr/bin/env bash
# Unpacks the served AARs (classes into target/classes, res and assets beside them), compiles the AIDL files and
# runs aapt to make R.java and target/resources.ap_ for the app and each AAR that has resources.
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aars-unpacked
assets=$target/assets
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-sources/aidl" "$unpacked" "$assets"

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" || [ $? = 11 ]; }
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$assets/"

for dir in src/main/aidl stubs/aidl; do
  [ -d "$dir" ] || continue
  find "$dir" -name '*.aidl' | while read -r f; do
    grep -q '^parcelable' "$f" && continue
    aidl -Isrc/main/aidl -Istubs/aidl -p/dev/null -o"$target/generated-sources/aidl" "$f"
  done
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" "${extra[@]}"
