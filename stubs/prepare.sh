#!/bin/sh
# Backend stand-in: prepares what the company hosts (https://tenant-a.example, https://tenant-b.example) need on this
# machine: a self-signed certificate for both names, a PKCS12 trust store holding it and a hosts file mapping both
# names to 127.0.0.1, for the JVM that runs the app:
#   -Djavax.net.ssl.trustStore=stubs/run/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
#   -Djavax.net.ssl.trustStoreType=PKCS12 -Djdk.net.hosts.file=stubs/run/hosts
# Everything goes to stubs/run/ (git-ignored); existing files are kept.
set -eu
RUN="$(cd "$(dirname "$0")" && pwd)/run"
NAMES="tenant-a.example tenant-b.example"
mkdir -p "$RUN/tls"
if [ ! -s "$RUN/tls/cert.pem" ] || [ ! -s "$RUN/tls/key.pem" ]; then
  SAN=$(for n in $NAMES; do printf 'DNS:%s,' "$n"; done | sed 's/,$//')
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 825 -subj "/CN=tenant-a.example" \
    -addext "subjectAltName=$SAN" -addext "extendedKeyUsage=serverAuth" \
    -keyout "$RUN/tls/key.pem" -out "$RUN/tls/cert.pem" 2>/dev/null
  rm -f "$RUN/truststore.p12"
fi
if [ ! -s "$RUN/truststore.p12" ]; then
  keytool -importcert -noprompt -alias stand-in -file "$RUN/tls/cert.pem" \
    -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
printf '127.0.0.1 localhost %s\n::1 localhost\n' "$NAMES" > "$RUN/hosts"
