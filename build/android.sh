#!/bin/bash
# Android part of the Maven build: unpacks the AARs that copy-dependencies left in target/aar
# (classes onto the class path, res/ for aapt), makes R and the resource apk with Debian's aapt,
# writes BuildConfig and Robolectric's test_config.properties, and builds the native library.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
rm -rf "$target/aar-unpacked" "$gen"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/aar-test-classes" "$target/test-classes/com/android/tools" "$gen"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # androidx.test's monitor is needed by the tests alone
  case $name in *.monitor-*|*.espresso-*) classes=$target/aar-test-classes ;; *) classes=$target/classes ;; esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$classes" -x "META-INF/*" || [ $? = 11 ]  # 11: nothing to take
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$classes" = "$target/classes" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/app.ap_"

mkdir -p "$gen/unnamed"
cat > "$gen/unnamed/BuildConfig.java" <<JAVA
package unnamed;

/** Build settings, written by build/android.sh. */
public final class BuildConfig {
    public static final boolean SUPPORTS_WEBP = true;
}
JAVA

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=de.miralor.applike
PROPS

if [ -d "$base/src/main/jni" ]; then
  java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$target/native"
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libed.so" "$base"/src/main/jni/*.c
fi
