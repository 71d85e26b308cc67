#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources: unpacks the AARs that maven-dependency-plugin
# copied to target/aar (compile AARs' classes into target/classes, test AARs' into
# target/aar/test-classes) and makes R with Debian's aapt from the app's and the AARs' resources.
set -eu
target=$1
res=()
packages=()
for scope in compile test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/aar/test-classes
    mkdir -p "$classes"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
        if [ "$scope" = compile ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
