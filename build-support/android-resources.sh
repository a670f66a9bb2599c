#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, runs Debian's aapt once
# over the app's and the AARs' resources (R for com.solvarix and every library package, plus the resources apk),
# writes the test_config.properties that Robolectric's binary resource mode reads, and the stub back end's keys.
set -euo pipefail
framework_res=$1
target=target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" || true; }
mapfile -t main_aars < <(read_list "$target/aar-main.txt")
mapfile -t test_aars < <(read_list "$target/aar-test.txt")

unpack() { # aar file -> folder under target/aars (once)
  local dir="$target/aars/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$1") && touch "$dir/.done"
  fi
  echo "$dir"
}
add_classes() { # aar folder, output classes folder
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && jar xf "$(realpath "$OLDPWD/$j")" && rm -f META-INF/MANIFEST.MF); fi
  done
}

res_args=(-S src/main/res); asset_args=(); packages=()
[ -d src/main/assets ] && asset_args+=(-A src/main/assets)
for aar in "${main_aars[@]}"; do
  dir=$(unpack "$aar")
  add_classes "$dir" "$target/classes"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ "$pkg" != me.dm7.barcodescanner.zbar ]; then packages+=("$pkg"); fi
  fi
  if [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ]; then asset_args+=(-A "$dir/assets"); fi
done
for aar in "${test_aars[@]}"; do
  if printf '%s\n' "${main_aars[@]}" | grep -qxF "$aar"; then continue; fi
  add_classes "$(unpack "$aar")" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --custom-package com.solvarix --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -I "$framework_res" "${res_args[@]}" "${asset_args[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the app keeps its own com.solvarix.Manifest
rm -f "$target/generated-sources/r/com/solvarix/Manifest.java"

base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=com.solvarix
PROPS

# The stub back end (stubs/): its key pair for engine.example and v11.engine.example, a trust store with its
# certificate for the test JVM, and a hosts file that points those names at this machine.
if [ ! -f "$target/stub-trust.p12" ]; then
  rm -f "$target/stub-server.p12" "$target/stub-server.cer"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=engine.example" \
    -ext SAN=dns:engine.example,dns:v11.engine.example -keystore "$target/stub-server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -alias stub -keystore "$target/stub-server.p12" -storepass changeit -file "$target/stub-server.cer"
  keytool -importcert -alias stub -file "$target/stub-server.cer" -keystore "$target/stub-trust.p12" -storetype PKCS12 \
    -storepass changeit -noprompt
fi
echo "127.0.0.1 engine.example v11.engine.example localhost" > "$target/hosts"
