#!/usr/bin/env bash
# Unpacks the AARs of tools/aars.xml before Maven starts (Maven puts no AAR on a class path):
# every classes.jar and plain jar they bring goes into build/aar/classes.jar (a system-scoped
# dependency of pom.xml), every res/ into build/aar/res/NAME, and the packages that own those
# resources into build/aar/packages (aapt's --extra-packages, so that their R classes exist).
set -euo pipefail
cd "$(dirname "$0")/.."
out=build/aar
[ -f $out/classes.jar ] && [ $out/classes.jar -nt tools/aars.xml ] && exit 0
rm -rf $out && mkdir -p $out/lib $out/res $out/classes
mvn -q -B -f tools/aars.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$out/lib"
pkgs=()
for f in $out/lib/*; do
  name=$(basename "${f%.*}")
  case "$f" in
    */rxjava-*|*/reactive-streams-*) continue ;;   # pom.xml brings these itself
    *.jar) unzip -qo "$f" -d $out/classes -x 'META-INF/*' ;;
    *.aar)
      tmp=$(mktemp -d)
      unzip -qo "$f" -d "$tmp"
      [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d $out/classes -x 'META-INF/*'
      for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out/classes -x 'META-INF/*'; done
      if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
        cp -r "$tmp/res" "$out/res/$name"
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
      fi
      rm -rf "$tmp" ;;
  esac
done
(IFS=:; echo "${pkgs[*]}") > $out/packages
(cd $out/classes && jar cf ../classes.jar .)
rm -rf $out/classes
