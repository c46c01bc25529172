#!/usr/bin/env bash
# Android resources and AARs for a Maven build, without Gradle or the Android SDK.
# Run by exec-maven-plugin in generate-sources:
#   android-res.sh <basedir> <build dir> <app package> <java.home> [excludes]
# Also writes <build>/sources.txt: kotlinc's sources, src/main/java and stubs/ less the excludes (globs
# relative to src/main/java, the pom's build.excludes).
# In : <build>/aars-main.txt, <build>/aars-test.txt (maven-dependency-plugin build-classpath, type aar)
#      src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional)
# Out: <build>/android/classes      classes.jar + libs/*.jar of every AAR, and R classes for the app and
#                                    for every AAR package (aapt2 --extra-packages); copied to <build>/classes
#      <build>/android/test-classes  the same for test-only AARs (androidx.test:monitor); copied to <build>/test-classes
#      <build>/android/resources.ap_ the binary resource table (aapt2 link -I Debian's framework-res.apk)
#      <build>/test-classes/com/android/tools/test_config.properties, read by Robolectric
# kotlinc gets <build>/android/classes on -classpath, not <build>/classes: when its -d directory is also
# on -classpath, kotlinc 1.7 cannot see nested classes there (e.g. AppCompatActivity's supertypes).
set -euo pipefail
base=$1 build=$2 pkg=$3 javahome=$4 excludes=${5:-}
mkdir -p "$build"
( set -f; cd "$base/src/main/java" && find . -name '*.kt' -o -name '*.java' | sed 's|^\./||' | sort | while read -r f; do
    skip=; for x in $excludes; do [[ $f == $x ]] && skip=1; done
    [ -n "$skip" ] || echo "$base/src/main/java/$f"
  done
  if [ -d "$base/stubs" ]; then find "$base/stubs" -name '*.kt' -o -name '*.java' | sort; fi ) > "$build/sources.txt"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
work=$build/android
manifest=$base/src/main/AndroidManifest.xml
for t in "$AAPT2" unzip; do
  command -v "$t" >/dev/null || { echo "$t missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

stamp=$work/stamp   # skip when nothing changed since the last run and its outputs are still there
if [ -f "$stamp" ] && [ -f "$build/classes/${pkg//.//}/R.class" ] && [ -f "$build/test-classes/com/android/tools/test_config.properties" ] &&
   [ -z "$(find "$manifest" "$base/src/main/res" "$base/src/main/assets" "$build"/aars-*.txt "$0" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  echo "android-res: up to date"; exit 0
fi
rm -rf "$work"
mkdir -p "$work/aar" "$work/flat" "$work/r" "$work/classes" "$work/test-classes" \
         "$build/classes" "$build/test-classes/com/android/tools"

# unpack <list> <classes dir>: unzip each AAR, then its classes.jar and libs/*.jar; print the AAR dirs
unpack() {
  local f d j files=()
  [ -s "$1" ] && { IFS=: read -ra files < "$1" || true; }   # one line, no final newline
  for f in "${files[@]}"; do
    [[ $f == *.aar ]] || continue
    d=$work/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    rm -rf "$2/module-info.class" "$2/META-INF/versions" "$2/META-INF/MANIFEST.MF"
    echo "$d"
  done
}
mapfile -t aars < <(unpack "$build/aars-main.txt" "$work/classes")
unpack "$build/aars-test.txt" "$work/test-classes" >/dev/null

# aapt2: libraries as overlays, lowest priority first, the app last. Maven lists a library before
# its own dependencies, so walk that list backwards.
links=() pkgs=() assets=() n=0
[ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
for ((i=${#aars[@]}-1; i>=0; i--)); do
  d=${aars[i]}
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && pkgs+=("$p")
  if [ -d "$d/res" ]; then
    n=$((n+1)); "$AAPT2" compile --dir "$d/res" -o "$work/flat/$n.zip"; links+=(-R "$work/flat/$n.zip")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
done
if [ -d "$base/src/main/res" ]; then
  "$AAPT2" compile --dir "$base/src/main/res" -o "$work/flat/app.zip"; links+=(-R "$work/flat/app.zip")
fi
pkgs+=("$pkg.core")   # core/ and SplashActivity use com.ralsanex.app.core.R: same resources, same ids
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
"$AAPT2" link -o "$work/resources.ap_" -I "$FW" --manifest "$manifest" --auto-add-overlay \
  --java "$work/r" ${extra:+--extra-packages "$extra"} "${assets[@]}" "${links[@]}"

# R classes: one per package, all with the app's final ids
find "$work/r" -name R.java > "$work/r-files.txt"
"$javahome/bin/javac" -nowarn -encoding UTF-8 --release 8 -d "$work/classes" "@$work/r-files.txt"
cp -R "$work/classes/." "$build/classes/"
cp -R "$work/test-classes/." "$build/test-classes/"

# Robolectric 4.18.1 reads these three keys (binary resources mode)
cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$work/resources.ap_
android_custom_package=$pkg
EOF
touch "$stamp"
echo "android-res: ${#aars[@]} AARs, $n with res, R classes for $(wc -l < "$work/r-files.txt") packages"
