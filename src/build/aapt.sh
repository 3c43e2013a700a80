#!/bin/bash
# Compile app + library resources with Debian's aapt (v1) and expose AAR classes.
#   $1 = target dir, $2 = framework-res.apk
set -euo pipefail
T="$1"; FW="$2"; B="$(cd "$(dirname "$0")/../.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/tmp"
# 0. explode the AAR files copied by maven-dependency-plugin (it has no 'aar' unarchiver)
for a in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done
# aapt2-only syntax that aapt v1 rejects, patched in the exploded AARs:
#  <id name="x"/> (lifecycle 2.3, savedstate 1.1) -> <item type="id" name="x"/>
#  <attr name="android:x" format="..."/> in a declare-styleable (constraintlayout 2.1) -> format dropped
#  (aapt v1 reads it as a redefinition of the framework attr: 'Attribute "android:translationZ" has already been defined')
for f in "$T"/aars/main/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  perl -pi -e 's/<id\s+name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr\s+format="[^"]*"\s+name="(android:[^"]*)"/<attr name="$1"/g; s/<attr\s+name="(android:[^"]*)"\s+format="[^"]*"/<attr name="$1"/g' "$f"
done
# 1. AAR classes.jar (+ libs/*.jar) -> output dirs (so they are on compile and test classpath)
for d in "$T"/aars/main/*/ "$T"/aars/test/*/; do
  [ -d "$d" ] || continue
  case "$d" in */aars/main/*) out="$T/classes" ;; *) out="$T/test-classes" ;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
done
# 2. resource dirs + library packages
S=(-S "$B/src/main/res"); PKGS=()
for d in "$T"/aars/main/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && S+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${S[@]}" -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
