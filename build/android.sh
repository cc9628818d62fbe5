#!/usr/bin/env bash
# The Android steps of the Maven build (pom.xml calls this at its phases):
#   resources  DIR : unpack the AARs, put their classes on the class paths, run Debian's aapt
#                    (R for the app, for br.com.ixnorio.guara and each library; the resource APK
#                    and test_config.properties that Robolectric reads)
#   kotlin-main DIR: compile the app's Kotlin (src/main/java and the stand-ins in stubs/)
#   kotlin-test DIR: compile the tests' Kotlin (src/test/kotlin and the stub server)
#   check [DIR]    : compile the app's Kotlin into a scratch folder and print the errors
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
step=$1
target=${2:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk

unpack_aars() { # $1 = main|test, $2 = class output
  mkdir -p "$target/aar-x/$1" "$2"
  for aar in "$target/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    local name dir
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$1/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
      done
    fi
  done
}

run_aapt() { # $1 = R source output, rest = extra aapt options
  local out=$1; shift
  # Library resources after the app's: the first directory that has a resource wins.
  local res_args=(-S "$base/src/main/res") packages="br.com.ixnorio.guara" dir pkg
  for dir in $(ls -d "$target"/aar-x/main/*/ | awk '/material-/ {print 0, $0; next} /appcompat-/ {print 1, $0; next} {print 2, $0}' | sort | cut -d' ' -f2); do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  done
  mkdir -p "$out"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$fw" \
    -J "$out" --extra-packages "$packages" "$@"
}

if [ "$step" = resources ]; then
  unpack_aars main "$target/classes"
  run_aapt "$target/generated-sources/r" -A "$base/src/main/assets" -F "$target/resources.ap_"
  mkdir -p "$target/test-classes/com/android/tools"
  cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=br.com.ixnorio.igreja
EOF
  exit 0
fi

compile_kotlin() { # $1 = output folder, $2 = class path, rest = source roots
  local out=$1 cp=$2; shift 2
  local roots=() root sources
  for root in "$@"; do [ -d "$root" ] && roots+=("$root"); done
  sources=$(find "${roots[@]}" \( -name '*.kt' -o -name '*.java' \) -not -path '*/com/jalrevio/app/*' \
    -not -path "${EXCLUDE:-/none}/*" | sort | grep -v -F -f <(sed -n 's|^\([^#].*\)|'"$base"'/\1|p' "${LEFT_OUT:-/dev/null}") || true)
  grep -q '\.kt$' <<< "$sources" || return 0
  mkdir -p "$out"
  {
    echo "-d"; echo "$out"
    echo "-classpath"; echo "$cp"
    echo "-jvm-target"; echo "1.8"
    echo "-no-stdlib"; echo "-no-reflect"; echo "-nowarn"
    echo "-Xskip-metadata-version-check"
    # android-all carries android.annotation.Nullable/NonNull, which the SDK's android.jar does not:
    # read them as warnings, as against the SDK.
    echo "-Xnullability-annotations=@android.annotation:warn"
    echo "-Xplugin=$kotlinc_dir/android-extensions.jar"
    echo "-P"; echo "plugin:org.jetbrains.kotlin.android:package=br.com.ixnorio.igreja"
    echo "-P"; echo "plugin:org.jetbrains.kotlin.android:variant=main;$base/src/main/res"
    echo "$sources"
  } > "$out.args"
  java -Xmx3g -cp "$kotlinc_dir/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "@$out.args"
}
kotlinc_dir="$target/kotlinc"

kotlinc() { # $1 = name, $2 = class path, $3 = class output, rest = source roots
  local name=$1 cp=$2 out=$3; shift 3
  local stamp="$target/kotlin-$name.stamp" roots=() root
  for root in "$@"; do [ -d "$root" ] && roots+=("$root"); done
  # The same sources, none changed since the last compile: reuse its classes.
  local listing
  listing=$(find "${roots[@]}" -type f | sort)
  if [ -f "$stamp" ] && [ ! "$target/kotlin-main.stamp" -nt "$stamp" ] && [ "$listing" = "$(cat "$stamp")" ] \
      && [ -z "$(find "${roots[@]}" "$base/src/main/res" -newer "$stamp" -type f | head -1)" ]; then
    cp -r "$target/kotlin-classes/$name/." "$out/"
    return 0
  fi
  # Classes of the last compile leave the class output first, so a deleted source leaves no class.
  if [ -d "$target/kotlin-classes/$name" ]; then
    (cd "$target/kotlin-classes/$name" && find . -type f) | (cd "$out" && xargs -r rm -f)
  fi
  rm -rf "$target/kotlin-classes/$name"
  compile_kotlin "$target/kotlin-classes/$name" "$cp" "${roots[@]}"
  mkdir -p "$target/kotlin-classes/$name"
  cp -r "$target/kotlin-classes/$name/." "$out/"
  echo "$listing" > "$stamp"
}

if [ "$step" = kotlin-main ]; then
  LEFT_OUT="$base/build/left-out.txt" EXCLUDE="$base/stubs/server" kotlinc main "$target/classes:$(cat "$target/classpath-main.txt")" "$target/classes" \
    "$base/src/main/java" "$base/stubs" "$target/generated-sources/r"
elif [ "$step" = check ]; then
  # Compiles the app's Kotlin into a scratch folder and prints the errors: for checking work in
  # progress without touching target/ (run 'mvn initialize' once first).
  scratch=$(mktemp -d)
  run_aapt "$scratch/r" > /dev/null
  EXCLUDE="$base/stubs/server" compile_kotlin "$scratch/out" "$target/classes:$(cat "$target/classpath-main.txt")" \
    "$base/src/main/java" "$base/stubs" "$scratch/r" 2>&1 | grep -v '^warning:' || true
  rm -rf "$scratch"
elif [ "$step" = kotlin-test ]; then
  unpack_aars test "$target/test-classes"
  mkdir -p "$base/src/test/kotlin"
  kotlinc test "$target/classes:$target/test-classes:$(cat "$target/classpath-test.txt")" "$target/test-classes" \
    "$base/src/test/kotlin" "$base/stubs/server"
fi
