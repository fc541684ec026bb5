#!/bin/bash
# Makes the stand-in server's self-signed certificate (fresh on every build), the client trust store,
# and the hosts file (-Djdk.net.hosts.file) that maps the app's fixed hosts to the stand-in's address.
# Usage: standin-cert.sh DIR PASSWORD ADDRESS
set -euo pipefail
D=$1; P=$2; A=$3
HOSTS="www.edu-portal.example edu-portal.example services.testportal.example www.testportal.example
 cms.testportal.example app.testportal.example testportal.example www.exam-portal.example www.images-host.example"
rm -rf "$D"; mkdir -p "$D"
san=$(for h in $HOSTS localhost; do printf 'dns:%s,' "$h"; done)ip:$A
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$D/server.p12" -storepass "$P" -keypass "$P" -dname "CN=www.edu-portal.example" -ext "SAN=$san" 2>/dev/null
keytool -exportcert -rfc -alias standin -keystore "$D/server.p12" -storepass "$P" -file "$D/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$D/server.crt" -storetype PKCS12 \
  -keystore "$D/truststore.p12" -storepass "$P" 2>/dev/null
# once jdk.net.hosts.file is set, the JVM resolves only the names listed in it
{ echo "$A" $HOSTS; echo "127.0.0.1 localhost"; } > "$D/hosts"
