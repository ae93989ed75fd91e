#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml). Maven puts no AAR on a class path, so this
# unpacks each AAR that copy-dependencies left in target/aars, puts its classes into target/classes,
# links the app's and the AARs' resources and assets with aapt into target/resources.ap_ (the apk
# Robolectric loads) and compiles the AARs' R classes. The app keeps its hand-written R.java.
# Last, it compiles the JBIG encoder's JNI library into target/native (the tests' java.library.path).
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
out=target
rm -rf "$out/aar" "$out/gen"
mkdir -p "$out/aar" "$out/gen" "$out/classes"

res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$(realpath "../../../$aar")")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out/classes" && jar xf "$(realpath "../../$dir/classes.jar")")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$out/classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_" -J "$out/gen" --extra-packages "$extra"
rm -f "$out/gen/com/renvirel/printertestapp/R.java"
"$java_home/bin/javac" -nowarn -d "$out/classes" $(find "$out/gen" -name R.java)

mkdir -p "$out/native"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    src/main/jni/jbig_encoder.c -ljbig -o "$out/native/libjbig_encoder.so"
