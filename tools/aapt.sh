#!/usr/bin/env bash
# R.java (the app's and each AAR's that has resources) and the resource APK that Robolectric loads,
# from src/main/res and the AARs' res/ that tools/prepare.sh unpacked. Usage: aapt.sh GEN_DIR APK
set -euo pipefail
cd "$(dirname "$0")/.."
aar=build/aar
libs=()
for d in $aar/res/*; do libs+=(-S "$d"); done
rm -rf "$1" && mkdir -p "$1" "$(dirname "$2")"
aapt package -f -m --auto-add-overlay -J "$1" -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  --extra-packages "$(cat $aar/packages)" -I /usr/share/android-framework-res/framework-res.apk -F "$2"
