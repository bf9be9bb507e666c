#!/usr/bin/env bash
# Prepara lo que Gradle haría con las AAR y los recursos: desarma cada AAR (clases y res/),
# fija los ids de R.java con un public.xml y corre aapt, que deja resources.ap_ y las R de las bibliotecas.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
aar="$target/aar"
desarmadas="$aar/desarmadas"
mkdir -p "$desarmadas" "$target/classes" "$target/test-classes"

# Desarma una AAR una sola vez y deja sus clases en el destino dado.
desarmar() {
  local archivo=$1 clases=$2
  local nombre; nombre=$(basename "$archivo" .aar)
  local dir="$desarmadas/$nombre"
  if [ ! -f "$dir/.listo" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$archivo" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt de Debian no conoce <id name/> ni android:lStar; las traducciones no hacen falta.
      find "$dir/res" -maxdepth 1 -type d -regextype posix-extended \
        -regex '.*/values-([a-z]{2,3}|b\+.*)(-r[A-Z]{2})?(-.*)?' ! -name 'values-car*' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    fi
    touch "$dir/.listo"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$clases"
  done
  echo "$dir"
}

paquetes=()
recursos=()
for archivo in "$aar"/main/*.aar; do
  dir=$(desarmar "$archivo" "$target/classes")
  [ -d "$dir/res" ] && recursos+=(-S "$dir/res")
  if [ -f "$dir/R.txt" ]; then
    paquete=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$paquete" ] && [ "$paquete" != "coil3.core" ] && paquetes+=("$paquete")
  fi
done
for archivo in "$aar"/test/*.aar; do
  [ -f "$aar/main/$(basename "$archivo")" ] || desarmar "$archivo" "$target/test-classes" > /dev/null
done

# Los ids de R.java del proyecto se conservan: cada campo pasa a <public/>.
publicos="$target/res-publicos/values"
mkdir -p "$publicos"
awk '
  /static final class/ { tipo = $5 }
  /public static int [a-zA-Z_0-9]+ = / {
    nombre = $4; id = $6; sub(";", "", id)
    if (tipo == "style") gsub("_", ".", nombre)
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", tipo, nombre, id
  }
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  END { print "</resources>" }
' "$base/src/main/java/dev/lanrorel/livestudio/R.java" > "$publicos/public.xml"

salida="$target/generated-sources/r"
rm -rf "$salida"; mkdir -p "$salida"
extra=$(IFS=:; echo "${paquetes[*]}")
# El framework-res de Debian (API 29) no tiene los tipos camera y microphone del servicio en primer plano:
# aapt recibe el manifiesto sin ese atributo; Robolectric lee el de src/main.
mkdir -p "$target/aapt"
sed 's/ android:foregroundServiceType="[^"]*"//' "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$target/aapt/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$target/res-publicos" "${recursos[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$salida" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# La R del proyecto es la de src/main/java.
rm -f "$salida/dev/lanrorel/livestudio/R.java"
