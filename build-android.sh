#!/usr/bin/env bash
# The Android part of the Maven build (called by antrun in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied into target/aars onto the class paths,
# makes R and the resources package with Debian's aapt, builds the JNI library behind Keys,
# and writes the file through which Robolectric finds the manifest and resources.
# Arguments: JAVA_HOME of the build, framework-res.apk for aapt's -I.
set -euo pipefail
java_home=$1
framework=$2
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/native"

# unpack <dir of aars> <classes dir>
unpack() {
  local aar name dir jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    [ "$dir/.done" -nt "$aar" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -rf "$2/META-INF"
    touch "$dir/.done"
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# R for the app and for every library package, and the resources package Robolectric reads
res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/main/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -A src/main/assets -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/linktodo.ap_"

# JNI library behind Keys' native methods
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libnative-lib.so" src/main/c/native-lib.c

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/linktodo.ap_
android_custom_package=com.dalnolin.linktodo
EOF
