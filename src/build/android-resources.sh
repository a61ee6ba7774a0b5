#!/bin/bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources:
#  1. expands each AAR that copy-dependencies put into target/aar-files/<scope>/
#     (dependency:unpack has no 'aar' unarchiver);
#  2. puts their classes.jar (+ libs/*.jar) on the class paths: compile scope -> target/classes,
#     test scope (Robolectric's androidx.test:monitor) -> target/test-classes;
#  3. runs Debian's aapt: the app's res/ first, each AAR's res/ as overlay; R.java for the app and
#     every AAR package with resources, and target/resources.ap_ that Robolectric loads.
# Usage: android-resources.sh <project.basedir> <project.build.directory> [<java.home>]
set -euo pipefail
BASE="$1"
BUILD="$2"
JAVA_HOME_DIR="${3:-}"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
GEN="$BUILD/generated-sources/aapt"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # <zip> <dest dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qo "$1" -d "$2"
  else
    (cd "$2" && "${JAVA_HOME_DIR:+$JAVA_HOME_DIR/bin/}jar" xf "$1")
  fi
}

shopt -s nullglob
rm -rf "$BUILD/aars"
for aar in "$BUILD"/aar-files/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dest="$BUILD/aars/$scope/$(basename "$aar" .aar)"
  extract "$aar" "$dest"
  case "$scope" in
    test) classes="$BUILD/test-classes" ;;
    *)    classes="$BUILD/classes" ;;
  esac
  for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
    extract "$jar" "$classes"
  done
done
rm -f "$BUILD/classes/META-INF/MANIFEST.MF" "$BUILD/test-classes/META-INF/MANIFEST.MF"

res_args=(-S "$BASE/src/main/res")
pkgs=()
for dir in "$BUILD"/aars/compile/*/; do
  dir="${dir%/}"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$GEN"
mkdir -p "$GEN" "$BUILD/tmp" # $BUILD/tmp: java.io.tmpdir of the test JVM
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$BUILD/resources.ap_"
