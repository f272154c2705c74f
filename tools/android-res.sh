#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar/{main,test} into something javac,
# surefire and Robolectric can use:
#   * classes.jar (+ libs/*.jar) of main AARs  -> unpacked into target/classes
#   * classes.jar (+ libs/*.jar) of test AARs  -> unpacked into target/test-classes
#   * res/ of main AARs + src/main/res          -> one aapt link: R.java for the app
#     package and every library package, and a binary resources apk for Robolectric
#   * target/test-classes/com/android/tools/test_config.properties pointing Robolectric at it
# Usage: android-res.sh <basedir> <builddir>   (called by exec-maven-plugin in generate-sources)
set -euo pipefail
BASE=${1:?basedir}
BUILD=${2:?builddir}
FWRES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$BUILD/generated-sources/r
EXPLODED=$BUILD/aar-exploded
APK=$BUILD/android-resources.apk

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FWRES" ] || { echo "$FWRES missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$EXPLODED"
rm -rf "$GEN"; mkdir -p "$GEN"

# explode <aar> <dir>
explode() {
  rm -rf "$2"; mkdir -p "$2"
  # exit code 11 = some of these optional entries are absent, which is normal
  unzip -q -o "$1" -d "$2" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  [ -f "$2/AndroidManifest.xml" ] || { echo "not an AAR (no AndroidManifest.xml): $1" >&2; exit 1; }
}
# unpack_classes <dir> <dest>: library classes go straight into an output dir already on the class path
unpack_classes() {
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/*' 2> >(grep -v 'excluded filename not matched' >&2)
  done
  return 0
}

# androidx 1.0.0 AARs (pulled in by play-services 17) carry the very same resources as their
# com.android.support 28.0.0 twins; aapt1 rejects the duplicate enum/flag attrs
# ("Attribute ... already defined with incompatible format"), so their res/ is left out.
# Their R classes are still generated (--extra-packages): the names are identical.
SKIP_RES_REGEX=${SKIP_RES_REGEX:-'^androidx\.'}

RES_ARGS=()
PKGS=()
for aar in "$BUILD"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  d=$EXPLODED/main/$(basename "$aar" .aar)
  explode "$aar" "$d"
  unpack_classes "$d" "$BUILD/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ! [[ $(basename "$aar") =~ $SKIP_RES_REGEX ]]; then
    RES_ARGS+=(-S "$d/res")
  fi
  # library code only refers to its own R if its R.txt has symbols
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$BUILD"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  d=$EXPLODED/test/$(basename "$aar" .aar)
  explode "$aar" "$d"
  unpack_classes "$d" "$BUILD/test-classes"
done

ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# App res first: on a clash the LEFTMOST -S wins (checked: an app string named like an appcompat
# one keeps the app's value); --auto-add-overlay lets the later dirs add new resources.
# -m: make package dirs under -J; R ids come out as constants (public static final int) for
# the app and for every --extra-packages library (library bytecode reads them with getstatic,
# so final ids are fine there too).
AAPT_CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FWRES"
  -S "$BASE/src/main/res" "${RES_ARGS[@]}"
  "${ASSET_ARGS[@]}"
  --extra-packages "$EXTRA"
  -J "$GEN"
  -F "$APK")
printf '%q ' "${AAPT_CMD[@]}" > "$BUILD/aapt-command.txt"; echo >> "$BUILD/aapt-command.txt"
"${AAPT_CMD[@]}"

# aapt also writes <app package>/Manifest.java when the manifest declares <permission>s;
# the app has its own Manifest class, so drop the generated one.
find "$GEN" -name Manifest.java -delete

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=rich.developerbox.richcash
PROPS
