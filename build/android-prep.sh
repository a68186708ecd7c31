#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, puts their classes on the class path and runs aapt
# over the app's resources and theirs: R for the app (and its extra packages) and for each
# library, plus the resource apk that Robolectric reads.
set -euo pipefail
base=$1; target=$2; main_list=$3; all_list=$4; extra=$5; framework=$6; rdir=$7; apk=$8; repo=$9; nores=${10}
aars="$target/aars"
rm -rf "$aars" "$rdir"; mkdir -p "$aars" "$rdir" "$target/classes" "$target/test-classes"
split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }
declare -A main=()
while read -r a; do main[$a]=1; done < <(split "$main_list")
res_args=(); pkgs=()
i=0
while read -r a; do
  i=$((i + 1))
  name=$(basename "$a" .aar)
  dir=$(printf '%s/%03d-%s' "$aars" "$i" "$name")
  mkdir -p "$dir"; unzip -qo "$a" -d "$dir"
  dest="$target/classes"; [ -n "${main[$a]:-}" ] || dest="$target/test-classes"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  [ -n "${main[$a]:-}" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  rel=${a#"$repo"/}
  uses_r=""
  if [ -f "$dir/classes.jar" ] && [ -n "$pkg" ] && unzip -l "$dir/classes.jar" 2>/dev/null | grep -q "${pkg//.//}/R\\\$"; then uses_r=1; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if ! [[ "$rel" =~ $nores ]]; then res_args+=(-S "$dir/res"); fi
    pkgs+=("$pkg")
  elif [ -n "$uses_r" ]; then pkgs+=("$pkg"); fi
done < <(split "$all_list")
extras=$(printf '%s\n' "$extra" "${pkgs[@]}" | sed '/^$/d' | sort -u | paste -sd:)
printf '%s\n' "${res_args[@]}" > "$target/aapt-res.txt"; echo "$extras" > "$target/aapt-extras.txt"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" "${assets[@]}" -I "$framework" -J "$rdir" --extra-packages "$extras" -F "$apk"
