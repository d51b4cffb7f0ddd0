#!/bin/sh
# Run by Maven: AAR classes into target/classes; resources, manifest and assets into target/app.apk and target/r.
set -e
cd target/aar
for f in *.aar; do unzip -qo "$f" -d "${f%.aar}"; done
for j in */classes.jar */libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d ../classes; fi; done
# aapt v1 takes <item type="id" name=".."/>, not <id name=".."/>
sed -i 's/<id name=/<item type="id" name=/g' */res/values*/*.xml
mkdir -p ../r
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -A ../../src/test/assets \
  -I /usr/share/android-framework-res/framework-res.apk $(for d in */res; do echo -S "$d"; done) \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd:)" -J ../r -F ../app.apk
