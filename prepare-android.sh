#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) with the build directory as its argument.
# Unpacks each AAR that copy-dependencies left in aars/ (main) and test-aars/ (test only),
# puts its classes.jar on the class path, and links its res with the app's through aapt,
# which writes R for the app and for each library package, and the resource package
# that Robolectric reads.
set -euo pipefail
target=$1
mkdir -p "$target/unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes" "$target/tmp"

res=() packages=()
for kind in aars test-aars; do
    classes=classes
    [ "$kind" = test-aars ] && classes=test-classes
    for aar in "$target/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/unpacked/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/$classes" -x 'META-INF/*'
        [ "$kind" = aars ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
done

aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
