#!/usr/bin/env bash
# Usage: stubs/with-stubs.sh CMD...: starts the stubs, runs CMD with STUB_ARGS (JVM options pointing the app at them), stops them, exits with CMD's status.
root=$(cd "$(dirname "$0")/.." && pwd)
"$root/stubs/start.sh" || exit 1
trap '"$root/stubs/stop.sh"' EXIT
export STUB_ARGS="-Dremobackup.host=localhost:8443/rbws.ashx? -Dremobackup.probe=https://localhost:8444/ -Djavax.net.ssl.trustStore=$root/target/stubs/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12"
"$@"
