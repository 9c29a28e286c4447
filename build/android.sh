#!/usr/bin/env bash
# Build steps Maven has no plugin for: put the AARs' classes on the class paths, link the resources with
# Debian's aapt (R.java, BuildConfig.java, target/resources.ap_), and make the stand-in server's key store.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
pkg=com.sellingteams.dns.security

resources() {
    local gen=$target/generated-sources/r res=() extra=()
    rm -rf "$target/aars/x" "$gen"
    mkdir -p "$target/classes" "$target/test-aar-classes" "$gen"
    for aar in "$target"/aars/test/*.aar; do
        local name dir into=test-aar-classes
        name=$(basename "$aar" .aar)
        dir=$target/aars/x/$name
        [ -f "$target/aars/main/$name.aar" ] && into=classes
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target/$into"
        done
        if [ "$into" = classes ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    local joined
    joined=$(IFS=:; echo "${extra[*]}")
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        --extra-packages "$joined" -I /usr/share/android-framework-res/framework-res.apk \
        -J "$gen" -F "$target/resources.ap_"
    mkdir -p "$gen/${pkg//.//}"
    cat > "$gen/${pkg//.//}/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "$pkg";
}
JAVA
}

keystore() {
    local store=$target/standin.p12
    [ -f "$store" ] && return 0
    keytool -genkeypair -keystore "$store" -storetype PKCS12 -storepass standin -keypass standin \
        -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cdn.example \
        -ext SAN=dns:cdn.example,dns:config.example,dns:checkip.justwatch.com,dns:localhost,ip:127.0.0.1
}

"$1"
