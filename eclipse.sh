#!/usr/bin/env bash
# Starts the Eclipse host that `mvn -B package` copied into host/target/plugins.
#   ./eclipse.sh start  the workflow service stand-in on port 18080, then the IDE workbench with the
#                       plug-in, the stand-in bundles and the example
#   ./eclipse.sh test   the tests, run inside the workbench; exits non-zero when any test failed
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
mode=${1:-start}
target=$root/host/target
plugins=$target/plugins
[ -d "$plugins" ] || { echo "No $plugins: run 'mvn -B package -DskipTests' first" >&2; exit 2; }
mkdir -p "$target/wrapped"
service_cp="$root/stubs/service/target/workflow-service.jar:$root/stubs/service/target/lib/*"
service_main=com.bralatro.jump.jdm.service.stub.WorkflowServer

# Jars that are no OSGi bundles get a manifest of their own: wrap <jar> <symbolic name> <version>
# [<package version>].
wrap() {
  local src=$plugins/$1.jar out=$target/wrapped/$1.jar tmp
  [ "$out" -nt "$src" ] && return
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$src" && rm -f META-INF/MANIFEST.MF META-INF/*.SF META-INF/*.RSA META-INF/*.DSA)
  {
    printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\n' "$2" "$3"
    printf 'DynamicImport-Package: *\nExport-Package: '
    (cd "$tmp" && find . -name '*.class' -printf '%h\n' | sort -u | sed 's|^\./||; s|/|.|g') |
      sed "s/\$/;version=\"${4:-$3}\"/" | paste -sd, - | sed 's/,/,\n /g'
  } > "$tmp.mf"
  jar cfm "$out" "$tmp.mf" -C "$tmp" .
  rm -rf "$tmp" "$tmp.mf"
}
wrap batik-css-1.17 org.apache.batik.css 1.17.0
wrap batik-util-1.17 org.apache.batik.util 1.17.0
wrap batik-i18n-1.17 org.apache.batik.i18n 1.17.0
wrap batik-constants-1.17 org.apache.batik.constants 1.17.0
wrap xmlgraphics-commons-2.9 org.apache.xmlgraphics 2.9.0
wrap xml-apis-ext-1.3.04 org.w3c.css.sac 1.3.4 1.3.0
wrap commons-logging-1.0.4 org.apache.commons.logging 1.0.4
wrap commons-jxpath-1.3 org.apache.commons.jxpath 1.3.0

bundles=()
for jar in "$plugins"/*.jar; do
  name=$(basename "$jar" .jar)
  case $name in
    org.eclipse.osgi-*|batik-shared-resources-*) continue ;;
    *.tests-*) [ "$mode" = test ] || continue ;;
  esac
  [ -f "$target/wrapped/$name.jar" ] && jar=$target/wrapped/$name.jar
  case $name in
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) jar="$jar@2:start" ;;
    org.eclipse.core.runtime-*) jar="$jar@start" ;;
  esac
  bundles+=("reference:file:$jar")
done
config=$target/configuration-$mode
mkdir -p "$config"
{
  echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  if [ "$mode" = test ]; then
    echo "eclipse.application=com.bralatro.common.ui.workflow.tests"
  else
    echo "eclipse.application=org.eclipse.ui.ide.workbench"
  fi
} > "$config/config.ini"

pids=()
trap 'for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done' EXIT
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :97 -screen 0 1280x1024x24 >/dev/null 2>&1 & pids+=($!)
  export DISPLAY=:97
  sleep 2
fi

workspace=$target/workspace-$mode
if [ "$mode" = test ]; then
  rm -rf "$workspace"
else
  java -cp "$service_cp" $service_main "$root/stubs/service/data/sample.properties" 18080 & pids+=($!)
fi
set +e
timeout 1800 java -Dworkflow.service.classpath="$service_cp" -Dworkflow.service.main=$service_main \
  -cp "$(ls "$plugins"/org.eclipse.osgi-*.jar)" "$root/host/Launch.java" -configuration "$config" -data "$workspace" \
  -consoleLog -clean -nosplash
status=$?
exit $status
