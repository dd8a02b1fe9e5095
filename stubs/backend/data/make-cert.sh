#!/bin/sh
# Makes the stand-in's own TLS certificate (self-signed, one key for every host the app names).
# backend.p12 holds key and certificate (password "backend"); BackendStub trusts its certificate while it runs.
# backend-trust.p12 holds the certificate alone, for a JVM that should trust the stand-in from its start
# (-Djavax.net.ssl.trustStore=stubs/backend/data/backend-trust.p12 -Djavax.net.ssl.trustStorePassword=backend
#  -Djavax.net.ssl.trustStoreType=PKCS12).
cd "$(dirname "$0")"
rm -f backend.p12 backend-trust.p12
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 36500 \
  -dname "CN=backend-stub" -ext "SAN=dns:api.example,dns:login.example,dns:account.example,dns:collector.example,dns:passport.example,dns:resolver.example,dns:actions.example,dns:config.example,dns:crash.example,dns:crashreport.example,dns:sandbox.crashreport.example,dns:reader.example,dns:reg.example,dns:statis.example,dns:stats.example,dns:test-actions.example,dns:test-config.example,dns:test.update.example,dns:update.example,dns:nos.example,dns:img.example,dns:p.du.163.com,dns:du.163.com,dns:api.weibo.com,dns:api.weixin.qq.com,dns:sj.qq.com,dns:www.baidu.com,dns:localhost,dns:*.example,ip:127.0.0.1" -ext "BC=ca:true" \
  -storetype PKCS12 -keystore backend.p12 -storepass backend -keypass backend
keytool -exportcert -rfc -alias backend -keystore backend.p12 -storepass backend > backend.pem
keytool -importcert -noprompt -alias backend -file backend.pem -keystore backend-trust.p12 -storetype PKCS12 -storepass backend
rm -f backend.pem
