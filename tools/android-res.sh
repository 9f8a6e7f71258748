#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# Expects the AAR files copied by maven-dependency-plugin (copy-dependencies) into
#   target/aar/main/*.aar   (compile + runtime scope)
#   target/aar/test/*.aar   (test-only scope)
# and unzips each into target/aar/{main,test}/<file name without .aar>/
# Produces
#   target/generated-sources/r/**/R.java   R for the app package and for every library package
#   target/android/resources.ap_           resource APK (resources.arsc + compiled XML + assets)
#   target/android/R.txt                   text symbols
#   target/classes, target/test-classes    classes.jar + libs/*.jar of each AAR, unzipped
set -euo pipefail
BASE=$1
TARGET=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)

command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES not found (apt-get install -y android-framework-res)" >&2; exit 1; }

GEN="$TARGET/generated-sources/r"
OUT="$TARGET/android"
rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT" "$TARGET/classes" "$TARGET/test-classes"

# Support-library AARs (android.support.*) -> AndroidX with jetifier-processor (jars copied to target/jetifier by
# maven-dependency-plugin:copy; jetifier-processor has no main class, tools/Jetify.java drives it).
JET_ARGS=()
JET_TMP="$TARGET/jetifier-probe"; mkdir -p "$JET_TMP"
for aar in "$TARGET"/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  # An AAR built on the old support library names android/support/ and never androidx/.
  rm -rf "$JET_TMP"/*; unzip -qo "$aar" -d "$JET_TMP" 2>/dev/null || true
  txt=$( { [ -f "$JET_TMP/classes.jar" ] && unzip -p "$JET_TMP/classes.jar"; cat "$JET_TMP/AndroidManifest.xml" 2>/dev/null;
           find "$JET_TMP" -path '*/res/*' -name '*.xml' -exec cat {} + 2>/dev/null; } | grep -aoE 'android[/.]support[/.]|androidx[/.]' | sort -u || true)
  if [[ "$txt" == *support* && "$txt" != *androidx* ]]; then
    mv "$aar" "$aar.support"; JET_ARGS+=("$aar.support" "$aar")
  fi
done
rm -rf "$JET_TMP"
if [ ${#JET_ARGS[@]} -gt 0 ]; then
  java -cp "$TARGET/jetifier/*" "$BASE/tools/Jetify.java" "${JET_ARGS[@]}"
  rm -f "$TARGET"/aar/main/*.aar.support
fi

for aar in "$TARGET"/aar/main/*.aar "$TARGET"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  # AARs are made for aapt2; make their values XML acceptable to aapt (v1):
  #  <id name="x"/>                        -> <item type="id" name="x"/>   (aapt: "Found tag id where item is expected")
  #  <attr format=".." name="android:x"/>  -> <attr name="android:x"/>     (aapt: "Attribute android:x has already been defined")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
      s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
  fi
done

res_args=(-S "$BASE/src/main/res")
extra=()
for dir in "$TARGET"/aar/main/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && extra+=("$pkg")
  fi
done
# aapt (v1) cannot resolve a forward @id/x reference to an id that a later element or file creates with
# @+id/x (aapt2 can). Declare every id used in any res XML up front in an extra values file.
IDS_RES="$OUT/ids-res"
mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  res_dirs=(); for s in "${res_args[@]}"; do [ "$s" = -S ] || res_dirs+=("$s"); done
  { grep -rhoE '@\+?id/[A-Za-z0-9_.]+' --include='*.xml' "${res_dirs[@]}" || true; } \
    | sed -E 's/@\+?id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$IDS_RES/values/ids.xml"
res_args+=(-S "$IDS_RES")

# Assets: the app's plus every library AAR's (e.g. iconics typeface fonts under assets/fonts/); the app's win.
ASSETS="$OUT/assets"
mkdir -p "$ASSETS"
for dir in "$TARGET"/aar/main/*/; do
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$ASSETS/"
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
asset_args=()
[ -n "$(ls -A "$ASSETS")" ] && asset_args=(-A "$ASSETS")

extra_joined=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$extra_joined" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# Library bytecode: unzip every classes.jar and libs/*.jar (a Maven class path cannot hold a jar inside an AAR).
unpack_classes() { # $1 = aar root, $2 = destination
  local dir=$1 dest=$2 jar
  for jar in "$dir"/*/classes.jar "$dir"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
unpack_classes "$TARGET/aar/main" "$TARGET/classes"
[ -d "$TARGET/aar/test" ] && unpack_classes "$TARGET/aar/test" "$TARGET/test-classes"
echo "android-res.sh: R for $APP_PACKAGE + ${#extra[@]} library packages, $(( ${#res_args[@]} / 2 )) res dirs -> $OUT/resources.ap_"
