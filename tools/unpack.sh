#!/usr/bin/env bash
# Unpacks every library in $1/libs into $1/classes (jars, and each AAR's classes.jar and libs/*.jar),
# and each AAR whole into $1/aars/<name> for its resources and manifest. As on a class path, the
# first library to hold a class wins (collection-ktx 1.2.0 holds stale copies of collection 1.4.0).
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aars"
stamp="$target/classes/.unpacked"
[ -f "$stamp" ] && [ -z "$(find "$target/libs" -newer "$stamp" -type f)" ] && exit 0
into_classes() { unzip -qn "$1" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*/module-info.class'; }
for f in "$target"/libs/*; do
  case "$f" in
    *.jar) into_classes "$f" ;;
    *.aar)
      d="$target/aars/$(basename "$f" .aar)"
      rm -rf "$d"; unzip -qo "$f" -d "$d"
      [ -f "$d/classes.jar" ] && into_classes "$d/classes.jar"
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && into_classes "$j"; done ;;
  esac
done
touch "$stamp"
