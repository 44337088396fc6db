#!/usr/bin/env bash
# Android resource step, run by exec-maven-plugin (generate-sources) after maven-dependency-plugin
# copied all AAR dependencies to target/aar-files/. Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk   # API 29; aapt cannot read android-all
T=target; GEN=$T/generated-sources/r; APK=$T/resources.ap_
CFG=$T/test-classes/com/android/tools/test_config.properties
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -n 1; }
APP_PKG=$(pkg_of src/main)

# nothing changed since the last run: keep generated sources untouched so javac can skip
if [ -f "$APK" ] && [ -f "$CFG" ] && [ -d "$T/classes/androidx" ] && [ -z "$(find src/main/res src/main/assets \
     src/main/AndroidManifest.xml "$0" pom.xml "$T/aar-files" -newer "$APK" 2>/dev/null | head -n 1)" ]; then
  echo "build-res.sh: resources up to date"; exit 0
fi
rm -rf "$GEN" "$T/aars" "$T/rtxt" "$APK"
mkdir -p "$GEN" "$T/rtxt" "$T/classes" "$(dirname "$CFG")" "$T/aapt-ids/values"

res=(); assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi  # assets go into the apk
for aar in "$T"/aar-files/*.aar; do
  d=$T/aars/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do     # library bytecode -> compile + test classpath
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  [ -d "$d/res" ] || continue
  # -v31+ dirs use API 31+ framework resources (material 1.6: @android:color/system_neutral1_1000)
  find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
    -regex '.*-v(3[1-9]|[4-9][0-9])' -exec rm -rf {} +
  # aapt2-only syntax -> aapt v1:  <id name=x/> (savedstate, lifecycle) | <attr format=.. name="android:x"/>
  # (constraintlayout 2) | <dimen>30%</dimen> (material 1.6) | android:lStar (core >= 1.7; see R below)
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">(-?[0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr name="android:lStar" */>##g' {} +
  find "$d/res" -path '*/color*/*.xml' -exec sed -i -E 's#android:lStar="[^"]*"##g' {} +
  if [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done

# aapt v1 can't resolve "@id/x" whose "@+id/x" comes later (material timepicker layouts): predeclare
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$T"/aars/*/res 2>/dev/null | sort -u |
    sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > "$T/aapt-ids/values/ids.xml"

# first -S wins on conflicts (app first); --auto-add-overlay adds everything else
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -S "$T/aapt-ids" "${assets[@]}" -I "$FW" \
  -J "$GEN" --output-text-symbols "$T/rtxt" -F "$APK.tmp"

# library R classes (as AGP does): names from each AAR's R.txt, values from the app's final R.txt.
# A missing Foo_android_bar styleable index (stripped android:lStar) is aliased to Foo_bar.
for d in "$T"/aars/*/; do
  p=$(pkg_of "$d")
  if [ -s "$d/R.txt" ] && [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then echo "$d/R.txt" >> "$T/rtxt/$p.list"; fi
done
for list in "$T"/rtxt/*.list; do
  p=$(basename "$list" .list); out=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$out")"
  xargs cat < "$list" | sort -u | awk -v pkg="$p" '
    FNR == NR { k = $2 " " $3; t[k] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3
      if (!(k in val)) { a = k; sub(/_android_/, "_", a); if ($2 == "styleable" && (a in val)) k = a; else next }
      body[$2] = body[$2] "    public static final " t[k] " " $3 " = " val[k] ";\n" }
    END { printf "package %s;\npublic final class R {\n", pkg
          for (c in body) printf "  public static final class %s {\n%s  }\n", c, body[c]
          print "}" }' "$T/rtxt/R.txt" - > "$out"
done

# Robolectric 4.18.1 reads only these 3 keys (org.robolectric.internal.DefaultManifestFactory)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$APK" "$APP_PKG" > "$CFG"
mv "$APK.tmp" "$APK"
