#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR dependency, compile and test scope, into target/aar/. It
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, where javac and the tests find them
#     (this is also what puts Robolectric's androidx.test:monitor on the test class path);
#  2. compiles src/main/res + each AAR's res/ with Debian's aapt (Android 10) against API 29's framework-res
#     into target/resources.ap_ (read by Robolectric, see src/test/resources/com/android/tools/test_config.properties)
#     and writes into target/generated-sources/r the app's R.java and one for each AAR whose classes use their own R.
set -eu
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FRAMEWORK ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
mkdir -p target/classes target/generated-sources/r
res=() pkgs=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  # no R for a package whose R the project writes by hand (src/main/java/androidx/cardview/R.java)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -qaF "${p//.//}/R\$" \
     && [ ! -f "src/main/java/${p//.//}/R.java" ]; then pkgs+=("$p"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
