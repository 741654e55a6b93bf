#!/usr/bin/env bash
# Android resource step for a Maven build without the Android SDK.
# Input : target/aar/*.aar (from maven-dependency-plugin:copy-dependencies), src/main/{AndroidManifest.xml,res,art,assets}
# Output: target/classes/**           classes of every AAR (classes.jar + libs/*.jar), so javac and surefire see them
#         target/AndroidManifest.xml  merged manifest (Android's manifest-merger, classpath in MERGER_CP)
#         target/generated-sources/r  R.java for the app package and for every AAR package whose code uses its R
#         target/resources.ap_        compiled resources for Robolectric (binary resources mode)
#         target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=${1:?project basedir}
T=$BASE/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aars" "$T/aar-res" "$T/app-res" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/aar-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# app res, staged: aapt v1 has no res/navigation type, so nav graphs become res/xml (R.xml.*; R.id.* unchanged)
cp -r "$BASE/src/main/res" "$T/app-res"
if [ -d "$T/app-res/navigation" ]; then
  mkdir -p "$T/app-res/xml" && mv "$T/app-res/navigation/"* "$T/app-res/xml/" && rmdir "$T/app-res/navigation"
  find "$T/app-res" -name '*.xml' -exec sed -i 's#@navigation/#@xml/#g' {} +
fi

# binary art (the splash GIF) is kept as base64 text in src/main/art/<res type>/<file>.b64
for f in "$BASE"/src/main/art/*/*.b64; do
  [ -f "$f" ] || continue
  d=$T/app-res/$(basename "$(dirname "$f")")
  mkdir -p "$d" && base64 -d "$f" > "$d/$(basename "$f" .b64)"
done

S_ARGS=() ; A_ARGS=() ; PKGS=() ; MANIFESTS=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aars/$name
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  # classes: straight into the output directory (Maven puts no AAR on a class path)
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'; done
  MANIFESTS+=("$d/AndroidManifest.xml")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class is needed for the AAR's package only if its code refers to it
  if [ -f "$d/classes.jar" ] && { unzip -p "$d/classes.jar" '*.class' 2>/dev/null || true; } | grep -aq "${pkg//.//}/R\\$"; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$T/aar-res/$name"
    S_ARGS+=(-S "$T/aar-res/$name")
  fi
  [ -d "$d/assets" ] && A_ARGS+=(-A "$d/assets")
done

# aapt v1 (Debian, Android 10) cannot read some aapt2-era resource syntax: rewrite it
find "$T/aar-res" "$T/app-res" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
# aapt v1 rejects forward references to ids declared later in the same file
find "$T/aar-res" "$T/app-res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

# manifest merge (app manifest wins; fills ${applicationId} and library components, e.g. Firebase registrars)
java -cp "${MERGER_CP:?classpath of com.android.tools.build:manifest-merger}" com.android.manifmerger.Merger \
  --main "$BASE/src/main/AndroidManifest.xml" --libs "$(IFS=:; echo "${MANIFESTS[*]}")" --out "$T/AndroidManifest.xml"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
EXTRA=$(printf "%s\n" "${PKGS[@]}" | grep -vx -e "$APP_PKG" -e androidx.cardview | sort -u | paste -sd: -)
[ -d "$BASE/src/main/assets" ] && A_ARGS=(-A "$BASE/src/main/assets" "${A_ARGS[@]}")

aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$T/app-res" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF

# consumed: let copy-dependencies lay the AARs anew next build, so a changed version leaves no stale AAR behind
rm -rf "$T/aar"
