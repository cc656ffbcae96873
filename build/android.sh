#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR's classes onto the class path (test-only AARs
# onto the test class path) and links src/main/res with every AAR's res through aapt (v1) into
# target/android/resources.ap_ and the R classes in target/generated-sources/r.
set -euo pipefail
T=target; A=$T/android/aar
mkdir -p $A $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res); pkgs=()
unpack() { # $1 aar, $2 class output folder
    local d=$A/$(basename "$1" .aar)
    if [ ! -e "$d/.done" ] || [ "$1" -nt "$d/.done" ]; then
        rm -rf "$d"; unzip -qo "$1" -d "$d"
        # aapt v1 takes neither <id name=..> nor a format on an android: attr in a declare-styleable
        [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
        touch "$d/.done"
    fi
    if [ "$2" = $T/classes ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}
IFS=: read -ra main < $T/android/main-aars.txt || true
for f in "${main[@]}"; do unpack "$f" $T/classes; done
IFS=: read -ra tests < $T/android/test-aars.txt || true
for f in "${tests[@]}"; do [ -n "$f" ] && unpack "$f" $T/test-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/android/resources.ap_
