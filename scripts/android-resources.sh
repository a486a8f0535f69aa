#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, patches their
# resources for Debian's aapt 10 and generates R for the app and every library (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/libs $T/classes $T/test-classes $T/generated-sources/r
if [ ! -f $T/libs/.done ] || [ pom.xml -nt $T/libs/.done ]; then
  rm -rf $T/libs; mkdir -p $T/libs
  for aar in $T/aar/*.aar; do
    d=$T/libs/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    [ -d "$d/res" ] || continue
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g' {} +
    ids=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$d/res" | sed 's#@id/##' | sort -u || true)
    if [ -n "$ids" ]; then
      mkdir -p "$d/res/values"
      { echo '<resources>'; for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } > "$d/res/values/aapt_ids.xml"
    fi
  done
  for aar in $T/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$aar")" ] && continue
    d=$T/libs/test-$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
  done
  touch $T/libs/.done
fi
# The first -S wins: the app, then material and appcompat, the other libraries, core last.
res=(-S src/main/res); pkgs=()
for d in $T/libs/com.google.android.material.material $T/libs/androidx.appcompat.appcompat \
         $(ls -d $T/libs/*/ | sed 's#/$##' | grep -v -e '/test-' -e 'material.material$' -e 'appcompat.appcompat$' -e 'androidx.core.core$') \
         $T/libs/androidx.core.core; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
