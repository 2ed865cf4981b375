#!/bin/sh
# Build step run by pom.xml: unpacks the AARs that Maven copied to target/aars, puts their classes
# in target/classes and links their resources with the app's through aapt into target/app.ap_,
# then compiles the R classes that aapt writes.
set -e
cd target
rm -rf aar gen
mkdir -p aar gen classes
res=
pkgs=
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    if [ -d "$d/res" ]; then
        # aapt v1 does not know aapt2's <id name="x"/>.
        find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
    -J gen -F app.ap_ --extra-packages "${pkgs#:}"
javac -nowarn -d classes $(find gen -name R.java)
