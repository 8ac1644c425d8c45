#!/usr/bin/env bash
# Called by Maven (generate-sources): puts each AAR's classes.jar on the class path and runs
# Debian's aapt once over the app's and the AARs' resources, making the resource package and the
# R classes (the app's under uni.dcloud.io.uniplugin_module, each library's under its own package).
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=(-S src/main/res)
for a in "$T"/aar/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
extra=()
for d in "$T"/aar/*/; do
  d=${d%/}
  dest="$T/classes"
  with_res=1
  case "$(basename "$d")" in
    monitor|espresso-idling-resource) dest="$T/test-classes";;
    # uCrop 2.2.0 is built on the old support library: its classes and layouts are moved onto
    # the AndroidX classes of the same names.
    ucrop) with_res=2;;
  esac
  jar="$d/classes.jar"
  if [ "$with_res" = 2 ]; then
    java -jar "$T/tools/jarjar.jar" process uCrop-androidx.rules "$jar" "$d/classes-androidx.jar"
    jar="$d/classes-androidx.jar"
    rm -rf "$d/res-androidx" && cp -r "$d/res" "$d/res-androidx"
    grep -rl 'android.support.v7.widget.Toolbar' "$d/res-androidx" | xargs -r sed -i 's/android\.support\.v7\.widget\.Toolbar/androidx.appcompat.widget.Toolbar/g'
    res_args+=(-S "$d/res-androidx")
  elif [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  if [ -s "$d/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/belrovan.ap_" --custom-package uni.dcloud.io.uniplugin_module \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/belrovan.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=uni.dcloud.io.uniplugin_module
PROPS
