#!/usr/bin/env bash
# Starts Azurite (127.0.0.1:10000) and the backend stand-in (wss 8443, HTTPS probe 8444) for the app's tests.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
dir=$root/target/stubs
mkdir -p "$dir"
[ -d "$root/stubs/azurite/node_modules" ] || (cd "$root/stubs/azurite" && npm ci --no-audit --no-fund)
if [ ! -f "$dir/backend.p12" ] || [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/backend.p12" "$dir/backend.crt" "$dir/truststore.p12"
  k="keytool -noprompt -storepass changeit"
  {
  $k -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost \
    -storetype PKCS12 -keystore "$dir/backend.p12" -keypass changeit
  $k -exportcert -rfc -alias backend -keystore "$dir/backend.p12" -file "$dir/backend.crt"
  # The tests' trust store: the JDK's CAs plus the stand-in's certificate.
  $k -importkeystore -srckeystore "$(dirname "$(readlink -f "$(command -v java)")")/../lib/security/cacerts" -srcstorepass changeit \
    -deststoretype PKCS12 -destkeystore "$dir/truststore.p12" -deststorepass changeit
  $k -importcert -alias remobackup-stub -file "$dir/backend.crt" -storetype PKCS12 -keystore "$dir/truststore.p12"
  } > "$dir/keytool.log" 2>&1
fi
mvn -q -B -f "$root/pom.xml" dependency:build-classpath -DincludeScope=compile -DexcludeTypes=aar -Dmdep.outputFile="$dir/classpath.txt" > "$dir/mvn.log" 2>&1 || { cat "$dir/mvn.log" >&2; exit 1; }
rm -rf "$dir/azurite-data" "$dir/mail"
"$root/stubs/azurite/node_modules/.bin/azurite-blob" --blobHost 127.0.0.1 --blobPort 10000 --location "$dir/azurite-data" \
  --loose --skipApiVersionCheck --disableTelemetry > "$dir/azurite.log" 2>&1 &
echo $! > "$dir/azurite.pid"
java -cp "$(cat "$dir/classpath.txt")" "$root/stubs/backend/BackendStub.java" "$dir" 8443 8444 changeit > "$dir/backend.log" 2>&1 &
echo $! > "$dir/backend.pid"
for i in $(seq 120); do
  a=$(curl -s -o /dev/null -w '%{http_code}' http://127.0.0.1:10000/devstoreaccount1?comp=list || true)
  b=$(curl -s -o /dev/null -w '%{http_code}' --cacert "$dir/backend.crt" https://localhost:8444/ || true)
  if [ "$a" != 000 ] && [ "$b" = 200 ] && (exec 3<>/dev/tcp/localhost/8443) 2>/dev/null; then echo "stubs ready"; exit 0; fi
  kill -0 "$(cat "$dir/azurite.pid")" && kill -0 "$(cat "$dir/backend.pid")" || break
  sleep 0.5
done
echo "stubs did not start; see $dir/azurite.log and $dir/backend.log" >&2
"$root/stubs/stop.sh"
exit 1
