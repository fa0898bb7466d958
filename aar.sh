#!/bin/sh
# androidx's POMs don't resolve in Maven: collect aar.xml's graph, fetch it flat, unpack classes, aapt the resources.
set -e
cd "$(dirname "$0")"
T=$PWD/target M=${M2:-$HOME/.m2/repository} D="mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1"
[ -f $T/app.apk ] && [ $T/app.apk -nt aar.xml ] && [ $T/app.apk -nt src/main/AndroidManifest.xml ] && exit 0
rm -rf $T/lib $T/aar $T/r && mkdir -p $T/aar $T/classes $T/assets $T/r $T/test-classes/com/android/tools
$D:tree -f aar.xml -DoutputFile=$T/tree.txt
# newest version of each g:a; kotlin stdlib, coroutines and okio come from pom.xml (target/classes would shadow them)
grep -o '[^ ]*:[a-z]*:[^ :]*:[a-z]*$' $T/tree.txt | awk -F: '{print $1, $2, $4}' | grep -v -e '^org.jetbrains.kotlin ' -e coroutines-core -e coroutines-android -e '^org.jetbrains ' -e '^com.squareup.okio ' \
 | sort -k1,2 -k3V | awk '{v[$1" "$2]=$3} END {for (k in v) print k, v[k]}' > $T/flat.txt
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>flat</artifactId><version>1</version><dependencies>'
  while read g a v; do
    p=$(grep -o '<packaging>[a-z]*' $M/$(echo $g | tr . /)/$a/$v/$a-$v.pom | cut -c12-) || true
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$([ "$p" = aar ] && echo aar || echo jar)</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < $T/flat.txt; echo '</dependencies></project>'; } > $T/flat.xml
$D:copy-dependencies -f $T/flat.xml -DoutputDirectory=$T/lib
for f in $T/lib/*.aar; do unzip -q -o $f -d $T/aar/$(basename $f .aar); done
for j in $T/lib/*.jar $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  [ -f $j ] && unzip -qq -o $j -d $T/classes
done; rm -rf $T/classes/module-info.class $T/classes/META-INF/versions
# framework-res.apk is API 29: drop android:lStar (API 31); Debian's aapt (v1) knows no <id> tag
grep -rl -e 'android:lStar' -e '<id ' $T/aar/*/res | xargs -r sed -i -e '/android:lStar/d' -e 's/<id /<item type="id" /g'
P=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/*/AndroidManifest.xml | sort -u | tr '\n' :)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $(for d in $T/aar/*/res; do printf ' -S %s' $d; done) -J $T/r -F $T/app.apk --extra-packages ${P%:}
javac -nowarn -d $T/classes $(find $T/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.utaeyalo\n' \
  $PWD/src/main/AndroidManifest.xml $T/assets $T/app.apk > $T/test-classes/com/android/tools/test_config.properties
