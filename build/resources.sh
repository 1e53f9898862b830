#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root: puts the unpacked AARs' classes where javac
# and the tests see them, has aapt make R for the app, for the other R packages the code imports and
# for each AAR's package, packs the resources apk and writes the test_config.properties Robolectric reads.
set -euo pipefail
aapt=${1:-aapt}
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
root=$(pwd)
target=$root/target
mkdir -p "$target/aar" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"

res=(-S "$root/src/main/res")
packages=(com.solmetec.library com.midafen.xmtj.book com.velneren com.umeng.umcrash)
for file in "$target"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/aar/$name/
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  classes=$target/classes
  case "$name" in androidx.test.*) classes=$target/aar-test-classes ;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    res+=(-S "$aar"res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
"$aapt" package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.solmetec.mkzhd
EOF
