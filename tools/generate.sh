#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the AAR libraries' classes on the class path, compiles the
# app's resources with Debian's aapt into ak.im.R (and the libraries' R classes), generates com.asim.protobuf.Akeychat
# with protoc, makes the stand-in server's TLS key, and writes the file through which Robolectric finds the manifest and the compiled resources.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/src" "$t/aar"
res=()
pkgs=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  # the classes of test-only AARs (those Robolectric brings) go on the test class path only
  dest="$t/classes"
  [ -f "$t/aars/main/$name.aar" ] || dest="$t/test-classes"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    # aapt1 does not know the newer <id name="x"/> tag
    { grep -rl '<id name=' "$dir/res" 2>/dev/null || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g'
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  [ "$dest" = "$t/classes" ] || continue
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml --custom-package ak.im \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  "${assets[@]}" -J "$t/src" -F "$t/resources.ap_" --extra-packages "$extra"
protoc --java_out="$t/src" -I src/main/proto src/main/proto/*.proto
# the stand-in server's TLS key and certificate for 127.0.0.1 (its HTTPS side); the test run trusts it (pom.xml)
[ -f "$t/standin-tls.p12" ] || keytool -genkeypair -alias standin -keyalg EC -groupname secp256r1 -dname CN=127.0.0.1 \
  -ext SAN=ip:127.0.0.1 -validity 3650 -storetype PKCS12 -keystore "$t/standin-tls.p12" -storepass standin -keypass standin
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=ak.im
android_merged_assets=$root/src/main/assets
PROPS
