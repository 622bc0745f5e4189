#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, from the project root, after
# maven-dependency-plugin wrote the aar paths in class-path order to target/aar-order.txt
# (app) and target/test-aar-order.txt (test only).
# 1. each aar is unzipped to target/aars/; its classes.jar (+ libs/*.jar) goes to target/classes
#    (test aars: target/test-classes), since javac can't read a jar inside an aar.
# 2. one aapt run: R.java for the app and every library with resources (--extra-packages),
#    and the binary resources apk Robolectric loads (test_config.properties).
set -euo pipefail
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r

unpack() { # $1 order file, $2 classes dir; prints the unpacked dirs in order
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    d=$T/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      unzip -qo "$aar" -d "$d"
      find "$d" \( -path "$d/classes.jar" -o -path "$d/libs/*.jar" \) -type f | while read -r jar; do
        unzip -qo "$jar" -d "$2"
      done
    fi
    echo "$d"
  done
}
mapfile -t dirs < <(unpack $T/aar-order.txt $T/classes)
unpack $T/test-aar-order.txt $T/test-classes > /dev/null
# a stray module-info.class would make javac and surefire treat the app as a module
rm -f $T/classes/module-info.class $T/test-classes/module-info.class

# aapt2-only forms in library values/ that aapt v1 rejects (idempotent):
#   <id name="x"/> -> <item type="id" name="x"/>; re-declared framework attrs lose their format;
#   percentage dimens become fractions; "@id/x" forward references become "@+id/x".
find $T/aars -path '*/res/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
find $T/aars -path '*/res/*/*.xml' -not -path '*/res/values*' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

# -S order = class-path order: app first (aapt: first -S wins; --auto-add-overlay adds the rest)
res_args=(-S src/main/res)
pkgs=()
for d in "${dirs[@]}"; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then # a library needs its own R class only if it has resources
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:-}")
cmd=("$AAPT" package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}"
     -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_)
[ -d src/main/assets ] && cmd+=(-A src/main/assets)
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
"${cmd[@]}"
