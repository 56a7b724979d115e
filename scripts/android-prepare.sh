#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aar (their classes go on the class
# path, their res to aapt), then makes R and the resource package that Robolectric reads.
set -euo pipefail
target=${1:-target}
root=$(pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-x"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.done"
  fi
  # Robolectric's androidx.test AARs belong on the test class path only.
  case "$name" in androidx.test.*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  # unzip's exit 11 is a jar that holds nothing but META-INF (support-v4 is such an umbrella).
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
abs=$(cd "$target" && pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$abs/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=cn.melvera.xin
PROPS
