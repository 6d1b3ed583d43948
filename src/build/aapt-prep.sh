#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# the project's AAR files into target/aars (compile/runtime scope) and target/test-aars (all, incl. test scope).
#  1. installs Debian's aapt + android-framework-res when missing (root + apt-get only)
#  2. unpacks each AAR into target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes
#     (test-scope AARs into target/test-classes)
#  3. makes the self-signed TLS key of the portal's host names (target/tls/server.p12), once
#  4. runs aapt v1: R.java for the app package and for every AAR package (--extra-packages),
#     and the binary resources APK that Robolectric loads (target/<name>.ap_)
# Usage: aapt-prep.sh <basedir> <build-dir> <app-apk-name>
set -euo pipefail
BASEDIR=$1; TARGET=$2; APK=$TARGET/$3
AAPT=${AAPT:-/usr/bin/aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if [ ! -x "$AAPT" ] || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "aapt-prep: installing Debian packages aapt android-framework-res (log: $TARGET/apt-get.log)" >&2
    mkdir -p "$TARGET"
    export DEBIAN_FRONTEND=noninteractive
    { apt-get -q update && apt-get -q install -y --no-install-recommends aapt android-framework-res; } \
      > "$TARGET/apt-get.log" 2>&1 || { cat "$TARGET/apt-get.log" >&2; exit 1; }
  else
    echo "aapt-prep: need $AAPT and $FRAMEWORK_RES: apt-get install aapt android-framework-res" >&2
    exit 1
  fi
fi

extract() {  # extract <zip> <dest-dir> <strip-META-INF: yes|no>
  local zip=$1 dest=$2 strip=$3
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then
    if [ "$strip" = yes ] && unzip -Z1 "$zip" 'META-INF/*' >/dev/null 2>&1; then
      # exit code 11 = nothing left to extract (support-v4's classes.jar holds only META-INF/)
      unzip -qq -o "$zip" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]
    else
      unzip -qq -o "$zip" -d "$dest"
    fi
  else  # fallback: the JDK's jar tool (extracts into the current directory only)
    (cd "$dest" && "${JAVA_HOME:-/usr}/bin/jar" xf "$zip")  # JAVA_HOME is set by the pom
    if [ "$strip" = yes ]; then rm -rf "$dest/META-INF"; fi
  fi
}

unpack_aars() {  # unpack_aars <dir-with-.aar-files> <classes-output-dir>
  local from=$1 classes=$2 aar name
  [ -d "$from" ] || return 0
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # test-aars holds every AAR (test scope includes compile scope): only add the test-only ones
    [ "$from" != "$TARGET/test-aars" ] || [ ! -e "$TARGET/aars/$name.aar" ] || continue
    rm -rf "$TARGET/aar/$name"
    extract "$aar" "$TARGET/aar/$name" no
    for jar in "$TARGET/aar/$name/classes.jar" "$TARGET/aar/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$classes" yes; fi
    done
  done
}
unpack_aars "$TARGET/aars" "$TARGET/classes"
unpack_aars "$TARGET/test-aars" "$TARGET/test-classes"

# One -S per runtime AAR res folder (app's own res first = highest priority) and their package names.
res_args=(-S "$BASEDIR/src/main/res")
packages=()
for aar in "$TARGET"/aars/*.aar; do
  dir=$TARGET/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

if [ ! -f "$TARGET/tls/server.p12" ]; then
  mkdir -p "$TARGET/tls"
  "$JAVA_HOME/bin/keytool" -genkeypair -alias local -keyalg RSA -keysize 2048 -validity 3650 \
    -storetype PKCS12 -storepass changeit -keypass changeit -dname CN=www.fleetportal.example \
    -ext SAN=dns:www.fleetportal.example,dns:www.dispatchportal.example,dns:www.trailerdesk.example,dns:localhost,ip:127.0.0.1 \
    -keystore "$TARGET/tls/server.p12"
fi

mkdir -p "$TARGET/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$TARGET/generated-sources/r" \
  -F "$APK"
