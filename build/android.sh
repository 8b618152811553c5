#!/usr/bin/env bash
# Unpacks the support library's AARs (copied to target/aars by the pom) and links the app's
# resources with theirs through Debian's aapt: each classes.jar goes into target/classes
# (target/test-classes for the test-scoped androidx.test ones), the R sources of the app and of
# each AAR's package into target/generated-sources/r, the resource apk into target/resources.ap_.
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    case "$aar" in
        *androidx.test*) out=$t/test-classes ;;
        *) out=$t/classes
           [ -d "$d/res" ] && res+=(-S "$d/res")
           pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)") ;;
    esac
    if [ -f "$d/classes.jar" ]; then
        (cd "$out" && jar xf "$d/classes.jar")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"
