#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR into target/aar/main/ (compile scope) and target/aar/test/ (test scope only).
#   0. unzips each X.aar into target/aar/<scope>/X/ (Maven's plexus-archiver has no 'aar' unarchiver);
#   1. unpacks the classes of the AARs (classes.jar, libs/*.jar) into target/classes resp. target/test-classes,
#      so that kotlinc, javac and surefire see them (Maven never puts an .aar on a class path). kotlinc must
#      then write elsewhere (the pom gives it -d target/kotlin-classes): when its output directory is also
#      the class path entry holding them, it cannot see their nested classes ("Cannot access 'X.Y'");
#   2. runs aapt over the app's res/ plus every AAR's res/: R.java for the app package and for every
#      library package (the AARs' code reads their own R fields at run time), and the compiled
#      resource package target/android/resources.ap_;
#   3. writes com/android/tools/test_config.properties into target/test-classes: Robolectric reads it
#      to find the manifest, the resource package and the R package (binary resources mode);
#   4. links src/main/java into target/kotlin-sources, less SearchedImageFragmentKt.kt, for kotlinc (README).
# Needs the JDK's jar tool and the Debian packages aapt and android-framework-res.
# Usage: android-prep.sh <project basedir> <build directory> <app package>
set -euo pipefail
BASE=$1
OUT=$2
PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prep: needs 'aapt' and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

# 0. unzip the AARs
for a in "$OUT"/aar/main/*.aar "$OUT"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"
  mkdir -p "${a%.aar}"
  (cd "${a%.aar}" && jar xf "$a")
  # framework-res.apk is API 29: drop the API 31 attribute android:lStar that newer androidx.core resources use;
  # Debian's aapt knows no <id name=".."/> tag: write it as <item type="id" name=".."/>
  if [ -d "${a%.aar}/res" ]; then
    { grep -rlZ '<id name=' "${a%.aar}/res" || true; } | xargs -0 -r sed -i 's/<id name=/<item type="id" name=/g'
    { grep -rlZ 'android:lStar' "${a%.aar}/res" || true; } | xargs -0 -r sed -i -e 's/ *android:lStar="[^"]*"//g' -e '/name="android:lStar"/d'
  fi
done

# 1. AAR classes onto the class path
unpack_classes() { # <aar dir root> <dest dir>
  local root=$1 dest=$2 d j
  mkdir -p "$dest"
  [ -d "$root" ] || return 0
  for d in "$root"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$dest" && jar xf "$j")
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
unpack_classes "$OUT/aar/main" "$OUT/classes"
unpack_classes "$OUT/aar/test" "$OUT/test-classes"

# 2. aapt: the app's resources first (they win), then each library's
res_args=(-S "$BASE/src/main/res")
packages=()
for d in "$OUT"/aar/main/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    res_args+=(-S "${d}res")
  fi
  if [ -f "${d}AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "${d}AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$p" ] && [ "$p" != "$PKG" ]; then packages+=("$p"); fi
  fi
done
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r" "$OUT/android"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/android/resources.ap_"

# 3. Robolectric: where the manifest and the resources are
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/android/resources.ap_
android_custom_package=$PKG
EOF
# 4. the Kotlin sources: links to src/main/java, less the files the build leaves out (README)
rm -rf "$OUT/kotlin-sources"
cp -rs "$BASE/src/main/java" "$OUT/kotlin-sources"
rm "$OUT/kotlin-sources/com/talmetec/voxo/fragments/search_screen_fragments/SearchedImageFragmentKt.kt"

echo "android-prep: AAR classes unpacked; R.java for $PKG and ${#packages[@]} library packages; $(( ${#res_args[@]} / 2 )) res dirs -> $OUT/android/resources.ap_"
