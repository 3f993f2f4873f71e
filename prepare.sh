#!/usr/bin/env bash
# Prepares what Maven cannot do itself before `mvn test`: fetches the Android libraries (AARs),
# unpacks their classes into one jar, and runs aapt to make the R classes and the resource table
# Robolectric reads.  `bash prepare.sh r` redoes only the aapt step (after a resource change).
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ "${1:-}" != r ]; then
    rm -rf "$T/deps" "$T/aar"
    mvn -q -f build/deps.xml dependency:copy-dependencies -DoutputDirectory="$T/deps"
    python3 - "$T" <<'PY'
import os, re, sys, zipfile
t = sys.argv[1]
deps, out = os.path.join(t, 'deps'), os.path.join(t, 'android-libs.jar')
seen = set()
with zipfile.ZipFile(out, 'w') as merged:
    def add(jar):
        with zipfile.ZipFile(jar) as z:
            for n in z.namelist():
                if n not in seen and not n.endswith('/') and not n.startswith('META-INF/'):
                    seen.add(n)
                    merged.writestr(n, z.read(n))
    for f in sorted(os.listdir(deps)):
        p = os.path.join(deps, f)
        if f.endswith('.jar'):
            add(p)
        elif f.endswith('.aar'):
            d = os.path.join(t, 'aar', f[:-4])
            with zipfile.ZipFile(p) as z:
                z.extractall(d)
            for root, _, files in os.walk(d):
                for j in files:
                    if j.endswith('.jar'):
                        add(os.path.join(root, j))
            # aapt v1 rejects <id name="x"/> in values; it takes <item type="id" name="x"/>.
            for root, _, files in os.walk(os.path.join(d, 'res')):
                for x in files:
                    if x.endswith('.xml') and 'values' in root:
                        x = os.path.join(root, x)
                        s = open(x, encoding='utf-8').read()
                        s2 = re.sub(r'<id name=', '<item type="id" name=', s)
                        if s2 != s:
                            open(x, 'w', encoding='utf-8').write(s2)
PY
fi

# aapt: R for the app and every library with resources, and the resource table (.ap_).
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/test-config/com/android/tools"
args=() pkgs=()
for d in "$T"/aar/*/; do
    if [ -d "$d/res" ]; then
        args+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${args[@]}" -A src/main/assets -I "$FRAMEWORK" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.dk.hello
PROPS

# The compile classpath, for compiling by hand with javac.
mvn -q dependency:build-classpath -Dmdep.outputFile="$T/classpath.txt" -Dmdep.includeScope=test >/dev/null
