#!/usr/bin/env bash
# Build step (generate-sources): unpacks the classes of the AAR dependencies that Maven copied,
# and makes R (for the app and every AAR package) and the resource package Robolectric reads,
# with Debian's aapt. Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
target=$1
framework=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"
resources=()
packages=()
for kind in aars test-aars; do
	[ -d "$target/$kind" ] || continue
	classes=$target/classes
	[ $kind = test-aars ] && classes=$target/test-classes
	for aar in "$target/$kind"/*.aar; do
		[ -e "$aar" ] || continue
		dir=$target/aar/$(basename "$aar" .aar)
		rm -rf "$dir"
		unzip -qo "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
		if [ $kind = aars ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			# Debian's aapt 1 rejects <id name="..."/> in values: the same resource as an item.
			find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
			resources+=(-S "$dir/res")
		fi
		if [ $kind = aars ]; then
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
		fi
	done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
	-I "$framework" -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
	-F "$target/resources.apk"
