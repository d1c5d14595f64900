#!/bin/sh
# Makes the stand-in VendorServer's self-signed certificate (both vendor host names) and a truststore
# for the app's JVM. Usage: make-cert.sh KEYSTORE TRUSTSTORE [PASSWORD]  (outputs are not committed)
set -e
KS=$1 TS=$2 PW=${3:-changeit}
rm -f "$KS" "$TS" "$KS.cer"
keytool -genkeypair -keystore "$KS" -storetype PKCS12 -storepass "$PW" -alias vendor -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=www.vendor.example -ext SAN=dns:www.vendor.example,dns:www.license-server.example
keytool -exportcert -keystore "$KS" -storepass "$PW" -alias vendor -file "$KS.cer"
keytool -importcert -noprompt -keystore "$TS" -storetype PKCS12 -storepass "$PW" -alias vendor -file "$KS.cer"
rm -f "$KS.cer"
