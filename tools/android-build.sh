#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Run by maven-antrun-plugin in generate-sources:
#
#   android-build.sh unpack BASEDIR BUILD_DIR
#       (then the antrun target runs the manifest merger on BUILD_DIR/android/lib-manifests.txt)
#   android-build.sh aapt   BASEDIR BUILD_DIR FRAMEWORK_RES_APK APP_PACKAGE
#
# Inputs : BUILD_DIR/aars/*.aar        compile+runtime AARs (maven-dependency-plugin copy-dependencies)
#          BUILD_DIR/aars-test/*.aar   test-scope AARs (androidx.test:monitor etc., brought by Robolectric)
#          BASEDIR/src/main/res, BASEDIR/src/main/assets (optional)
#          BUILD_DIR/android/manifest/AndroidManifest.xml  merged manifest (written by the merger between the two
#                                                 steps; attributes the API-29 framework lacks are dropped)
# Outputs: BUILD_DIR/classes/...             classes.jar + libs/*.jar of every main AAR (compile and test class path)
#          BUILD_DIR/test-classes/...        classes of the test AARs + com/android/tools/test_config.properties
#          BUILD_DIR/generated-sources/r/... one R.java per library package (not the app's: it is hand-written)
#          BUILD_DIR/android/resources.apk   compiled binary resources Robolectric loads
#          BUILD_DIR/android/R.txt           final symbol table (to check the hand-written R against)
set -euo pipefail

MODE=$1
BASE=$(cd "$2" && pwd)
T=$(cd "$3" && pwd)
A=$T/android                      # work dir of this script
X=$A/aar                          # unpacked AARs, one dir each
RES=$A/res                        # filtered library resources, one dir per AAR
GEN=$T/generated-sources/r

# unzip if installed (fast), else the JDK's jar tool (one JVM per archive: ~10 s more for 84 AARs)
xzip() { # archive dest
  if command -v unzip >/dev/null 2>&1; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }

if [ "$MODE" = unpack ]; then
  rm -rf "$A" "$GEN"
  mkdir -p "$X" "$GEN" "$A/manifest" "$T/classes" "$T/test-classes"
  unpack() { # dir-of-aars dest-classes list-file
    local f n j
    : > "$3"
    [ -d "$1" ] || return 0
    for f in $(ls "$1"/*.aar 2>/dev/null | LC_ALL=C sort); do
      n=$(basename "$f" .aar)
      mkdir -p "$X/$n"
      xzip "$f" "$X/$n"
      for j in "$X/$n"/classes.jar "$X/$n"/libs/*.jar; do
        [ -f "$j" ] && xzip "$j" "$2"
      done
      echo "$n" >> "$3"
    done
    rm -f "$2"/META-INF/MANIFEST.MF
  }
  unpack "$T/aars" "$T/classes" "$A/main-aars.txt"
  unpack "$T/aars-test" "$T/test-classes" "$A/test-aars.txt"
  # library manifests for the merger, ':'-separated on one line
  while read -r n; do
    [ -f "$X/$n/AndroidManifest.xml" ] && echo "$X/$n/AndroidManifest.xml"
  done < "$A/main-aars.txt" | paste -sd: - > "$A/lib-manifests.txt"
  echo "android-build unpack: $(wc -l < "$A/main-aars.txt") main AARs, $(wc -l < "$A/test-aars.txt") test AARs"
  exit 0
fi

[ "$MODE" = aapt ] || { echo "usage: $0 unpack|aapt ..." >&2; exit 2; }
FW=$4
APP_PACKAGE=$5
rm -rf "$RES"; mkdir -p "$RES"

# ---- 1. library resources: copy, and filter what aapt v1 + an API-29 framework-res cannot compile
# android: attributes that the framework-res.apk we link against (API 29) knows
aapt dump resources "$FW" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | LC_ALL=C sort -u > "$A/framework-attrs.txt"
SDIRS=()
PKGS=()
while read -r n; do
  d=$X/$n
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    mkdir -p "$RES/$n"
    cp -r "$d/res/." "$RES/$n/"
    # drop resource dirs qualified for API 30+ (-v30 .. -v999): they use framework symbols
    # that API 29 lacks (@android:color/system_*, android:windowSplashScreen*, ...)
    find "$RES/$n" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
      -regex '.*-v([3-9][0-9]|[1-9][0-9][0-9])(-.*)?$' -exec rm -rf {} +
    SDIRS+=(-S "$RES/$n")
  fi
  # every library whose R.txt is not empty needs an R class at run time
  [ -s "$d/R.txt" ] && PKGS+=("$(pkg_of "$d")")
done < "$A/main-aars.txt"
# rewrite AAPT2-only syntax and missing framework attrs (see the script's header)
mkdir -p "$RES/_compat/values"
perl "$BASE/tools/filter-res.pl" "$A/framework-attrs.txt" "$RES" > "$RES/_compat/values/compat-attrs.xml"
# the same for the merged manifest (android:dataExtractionRules is API 31)
perl "$BASE/tools/filter-res.pl" "$A/framework-attrs.txt" "$A/manifest" > /dev/null

# ---- 2. aapt v1: resources.apk + R.txt (final ids). aapt's own R.java for the app is thrown away.
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$A/r-app"; mkdir -p "$A/r-app"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$A/manifest/AndroidManifest.xml" \
  -I "$FW" \
  -S "$BASE/src/main/res" "${SDIRS[@]}" -S "$RES/_compat" \
  "${ASSETS[@]}" \
  --custom-package "$APP_PACKAGE" \
  --output-text-symbols "$A" \
  -J "$A/r-app" -F "$A/resources.apk"

# ---- 3. one R class per library package: its own R.txt symbols with the final ids (as AGP does)
rm -rf "$GEN"; mkdir -p "$GEN"
for p in $(printf '%s\n' "${PKGS[@]}" | LC_ALL=C sort -u); do
  [ "$p" = "$APP_PACKAGE" ] && continue
  libs=()
  while read -r n; do
    [ -s "$X/$n/R.txt" ] && [ "$(pkg_of "$X/$n")" = "$p" ] && libs+=("$X/$n/R.txt")
  done < "$A/main-aars.txt"
  dir=$GEN/$(echo "$p" | tr . /)
  mkdir -p "$dir"
  awk -v pkg="$p" -f "$BASE/tools/gen-r.awk" "$A/R.txt" "${libs[@]}" > "$dir/R.java"
done

# ---- 4. tell Robolectric where the binary resources and the manifest are
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$A/resources.apk
android_merged_manifest=$A/manifest/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
EOF
echo "android-build aapt: $(find "$GEN" -name R.java | wc -l) library R classes, resources.apk $(stat -c %s "$A/resources.apk") bytes"
