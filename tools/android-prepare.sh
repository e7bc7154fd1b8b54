#!/usr/bin/env bash
# Does, for Maven, what the Android Gradle plugin does for a library's unit tests.
# Called by exec-maven-plugin from pom.xml. Needs bash, unzip, javap (JDK) and Debian's aapt +
# android-framework-res, which it installs with apt-get when missing (as root, as on CI).
#
#   android-prepare.sh main TARGET_DIR MANIFEST RES_DIR FRAMEWORK_RES_APK ANDROID_ALL_JAR PROJECT_PACKAGES
#                                                                               (generate-sources)
#     1. every TARGET/aar/main/*.aar (copied there by maven-dependency-plugin) is unpacked to
#        TARGET/aar/main-x/NAME/ and its classes.jar + libs/*.jar go into TARGET/classes, so that
#        kotlinc, javac and surefire see the AARs' classes;
#     2. Debian's framework-res.apk is Android 10 (API 29) but AARs name newer framework attributes
#        (android:lStar, API 31, ...): a stub "android" package holding every public attribute of
#        android.R$attr in ANDROID_ALL_JAR that framework-res.apk lacks, with its real id, is built
#        with aapt -x and given to aapt as a second -I;
#     3. aapt (v1) compiles the project's res/ plus every AAR's res/ (overlays, project first) into
#        TARGET/android/resources.ap_ (Robolectric reads it: see test_config.properties) and writes
#        an R class for every AAR package that has resources (--extra-packages), all with the
#        application's 0x7f ids, into TARGET/generated-sources/android-r (the AARs' code reads
#        these fields at run time; AGP would generate them);
#        and for PROJECT_PACKAGES (colon-separated: the project's other packages with an R class);
#     4. an R.java committed under src/main/java stays (aapt's is not used) and its ids must match
#        the ids aapt assigned to the same resources (pin them in res/values/public.xml), else the
#        build fails.
#   android-prepare.sh test TARGET_DIR                                          (generate-test-sources)
#     test-only AARs (TARGET/aar/test/*.aar, e.g. androidx.test:monitor): classes -> TARGET/test-classes
set -euo pipefail
AAPT=${AAPT:-aapt}   # another aapt (v1) binary may be given through the environment
log() { echo "[android-prepare] $*"; }

need() { # need "COMMAND-OR-FILE:DEBIAN-PACKAGE"...  installs the missing ones with apt-get
  local missing=() item
  for item in "$@"; do
    if ! command -v "${item%%:*}" >/dev/null 2>&1 && [ ! -f "${item%%:*}" ]; then missing+=("${item##*:}"); fi
  done
  [ ${#missing[@]} = 0 ] && return 0
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    log "installing Debian package(s): ${missing[*]}"
    apt-get update -qq >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
  else
    echo "ERROR: missing; install with: sudo apt-get install ${missing[*]}" >&2; exit 1
  fi
}

unpack_classes() { # unpack_classes AAR DEST_CLASSES [KEEP_DIR]
  local aar=$1 dest=$2 keep=${3:-} tmp j
  tmp=$(mktemp -d)
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -n "$keep" ]; then rm -rf "$keep"; mkdir -p "$(dirname "$keep")"; mv "$tmp" "$keep"; else rm -rf "$tmp"; fi
}

manifest_package() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p'; }

aapt1_compat() { # rewrite value XML that only aapt2 accepts into the aapt (v1) form
  find "$1" -path '*/values*/*.xml' -print0 |
    xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
}

framework_stub() { # framework_stub FRAMEWORK_RES_APK ANDROID_ALL_JAR DIR -> DIR/stub.apk
  local fw=$1 all=$2 dir=$3
  mkdir -p "$dir/res/values"
  "$AAPT" dump resources "$fw" |
    sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$dir/have.txt"
  javap -constants -cp "$all" 'android.R$attr' |
    sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' | sort -k1,1 > "$dir/all.txt"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    join -v 1 "$dir/all.txt" "$dir/have.txt" | while read -r name id; do
      printf '  <attr name="%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>\n' "$name"
      printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$id"
    done
    echo '</resources>'
  } > "$dir/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$dir/AndroidManifest.xml"
  "$AAPT" package -f -x -M "$dir/AndroidManifest.xml" -S "$dir/res" -F "$dir/stub.apk"
  log "framework stub: $(grep -c '<public' "$dir/res/values/attrs.xml") attributes newer than $(basename "$fw")"
}

mode=$1 TARGET=$2

if [ "$mode" = test ]; then
  need unzip:unzip
  mkdir -p "$TARGET/test-classes"
  for aar in "$TARGET"/aar/test/*.aar; do
    if [ -f "$aar" ]; then unpack_classes "$aar" "$TARGET/test-classes"; fi
  done
  exit 0
fi

MANIFEST=$3 RES=$4 FRAMEWORK=$5 ANDROID_ALL=$6 PROJECT_PKGS=${7:-}
SRC=$(dirname "$MANIFEST")/java
OUT=$TARGET/android RSRC=$TARGET/generated-sources/android-r CLASSES=$TARGET/classes
need unzip:unzip "$AAPT:aapt" "$FRAMEWORK:android-framework-res"
app_pkg=$(manifest_package "$MANIFEST")

stamp=$OUT/.stamp
if [ -f "$stamp" ] && [ -d "$RSRC" ] && [ -d "$CLASSES/androidx" ] &&
   [ -z "$(find "$MANIFEST" "$RES" "$TARGET/aar/main" "$ANDROID_ALL" "$0" -newer "$stamp" -print -quit)" ]; then
  log "AAR classes, resources.ap_ and R classes are up to date"
else
  rm -rf "$OUT" "$RSRC" "$TARGET/aar/main-x"
  mkdir -p "$OUT/r" "$RSRC" "$CLASSES"

  n=0
  for aar in "$TARGET"/aar/main/*.aar; do
    unpack_classes "$aar" "$CLASSES" "$TARGET/aar/main-x/$(basename "$aar" .aar)"
    n=$((n + 1))
  done
  log "unpacked the classes of $n AARs into $CLASSES"

  framework_stub "$FRAMEWORK" "$ANDROID_ALL" "$OUT/framework-stub"

  res_args=(-S "$RES")
  pkgs=()
  for d in "$TARGET"/aar/main-x/*; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt1_compat "$d/res"
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      p=$(manifest_package "$d/AndroidManifest.xml")
      if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
    fi
  done
  IFS=: read -r -a own <<< "$PROJECT_PKGS"
  extra=$(printf '%s\n' "${pkgs[@]}" "${own[@]}" | grep -v '^$' | sort -u | paste -sd: -)
  log "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R classes for $app_pkg and $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
  "$AAPT" package -f -m --auto-add-overlay --non-constant-id \
    -M "$MANIFEST" "${res_args[@]}" -I "$FRAMEWORK" -I "$OUT/framework-stub/stub.apk" \
    -F "$OUT/resources.ap_" -J "$OUT/r" --output-text-symbols "$OUT" \
    ${extra:+--extra-packages "$extra"} 2>&1 |
    { grep -v -E 'ResTable_typeSpec entry count inconsistent|is beyond type entryCount' || true; }

  # the generated R sources go to the build, but for the packages whose R.java is committed
  (cd "$OUT/r" && find . -name R.java) | while read -r f; do
    pkg=$(dirname "$f"); pkg=${pkg#./}
    if [ ! -f "$SRC/$f" ]; then mkdir -p "$RSRC/$pkg"; cp "$OUT/r/$f" "$RSRC/$f"; fi
  done
  touch "$stamp"
  log "resources: $OUT/resources.ap_"
fi

# each committed R.java must agree with the ids aapt assigned to the project's own resources it names
own_names=$( { find "$RES" -type f -printf '%f\n' | sed 's/\..*//'
               grep -rhoE '(name="[A-Za-z0-9_.]+"|@\+id/[A-Za-z0-9_]+)' "$RES" | sed -E 's/^name="//; s/"$//; s#^@\+id/##'; } | sort -u)
bad=0
while read -r committed; do
  while read -r type name value; do
    grep -qxF "$name" <<< "$own_names" || continue
    got=$(awk -v t="$type" -v n="$name" '$1 == "int" && $2 == t && $3 == n { print $4 }' "$OUT/R.txt")
    if [ -n "$got" ] && [ $((got)) -ne $((value)) ]; then
      echo "ERROR: committed R.$type.$name = $value but aapt assigned $got: pin it in res/values/public.xml" >&2
      bad=1
    fi
  done < <(awk '/static final class/ { t = $5 }
                /static (final )?int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+)/ {
                  l = $0; sub(/.*static (final )?int /, "", l); split(l, a, /[ =;]+/); print t, a[1], a[2] }' "$committed")
done < <(find "$SRC" -name R.java)
[ $bad = 0 ] || exit 1
log "committed R classes match aapt's ids"
