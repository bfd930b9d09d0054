#!/usr/bin/env bash
# Android resource + AAR step of the Maven build; exec-maven-plugin runs it in generate-sources
# (see pom.xml) after maven-dependency-plugin:build-classpath has listed the AAR files:
#   target/aar-main.path  AARs of scope compile (support library 28, bga-qrcodecore/bga-zxing, ...)
#   target/aar-test.path  AARs of scope test (androidx.test:monitor, espresso-idling-resource)
# It
#  1. unzips each AAR into target/aar/NN-name/ (NN keeps Maven's dependency order);
#  2. puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into
#     target/classes (main AARs) or target/test-classes (test AARs);
#  3. compiles src/main/res plus every AAR's res/ with Debian's aapt into target/resources.ap_
#     (Robolectric finds it through com/android/tools/test_config.properties) and writes R.java
#     for the app and for the R package of every AAR whose R.txt is not empty.
set -euo pipefail
basedir=${1:?basedir}
target=${2:?build directory}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
n=0
unpack_aars() {  # $1 = file with ':'-separated AAR paths, $2 = class output dir, $3 = main|test
  [ -s "$1" ] || return 0
  local aar d j pkg
  while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    n=$((n + 1))
    d="$target/aar/$(printf '%02d' "$n")-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # exit status 11: nothing left after -x (support-v4's classes.jar holds only a manifest)
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
    done
    [ "$3" = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      packages+=("$pkg")
    fi
  done < <(tr ':' '\n' < "$1")
}
unpack_aars "$target/aar-main.path" "$target/classes" main
unpack_aars "$target/aar-test.path" "$target/test-classes" test

extra=$(printf '%s\n' "${packages[@]}" | awk '!seen[$0]++' | paste -sd: -)
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

cmd=(aapt package -f -m --auto-add-overlay
     -M "$basedir/src/main/AndroidManifest.xml"
     -S "$basedir/src/main/res" "${res_args[@]}" "${assets[@]}"
     -I "$framework"
     --extra-packages "$extra"
     -J "$target/generated-sources/r"
     -F "$target/resources.ap_")
echo "${cmd[*]}"
"${cmd[@]}"
# the project keeps its own checked-in com/pelvavik/app/Manifest.java: drop aapt's copy
rm -f "$target/generated-sources/r/com/pelvavik/app/Manifest.java"
