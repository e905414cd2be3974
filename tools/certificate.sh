#!/usr/bin/env bash
# A self-signed certificate for the stand-in servers (stubs/), trusted by the test JVM through its trust store.
set -euo pipefail
ks="$1/stubs.jks"
[ -f "$ks" ] && exit 0
keytool -genkeypair -keystore "$ks" -storepass stubpass -keypass stubpass -alias stubs -keyalg RSA -keysize 2048 \
  -validity 3650 -dname "CN=stubs.example" \
  -ext "SAN=dns:api.sync-service.example,dns:tiles.example,dns:auth.eunomia.example" >/dev/null 2>&1
