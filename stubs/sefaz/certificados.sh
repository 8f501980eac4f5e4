#!/bin/sh
# Makes the fiscal web services stand-in's key pair and certificate (servidor.p12, CN=localhost) and the
# trust stores the emitters load, each trusting that certificate alone (password changeit):
#   003_ecf and 005_emissordoc jks/documentos-all.jks, 006_emissornfse jks/nfe-jks/nfe-all-new.jks.
# The files are committed; run this again (from anywhere) only to renew them.
# With "empresa CNPJ FILE PASSWORD" it makes instead a company's A1 certificate (PKCS12, alias empresa).
set -e
RAIZ=$(cd "$(dirname "$0")/../.." && pwd)
if [ "$1" = empresa ]; then
	exec keytool -genkeypair -alias empresa -keyalg RSA -keysize 2048 -validity 365 -storetype PKCS12 \
		-dname "CN=EMPRESA DE TESTE:$2" -keystore "$3" -storepass "$4" -keypass "$4"
fi
SERVIDOR=$RAIZ/stubs/sefaz/src/main/resources/servidor.p12
CERTIFICADO=$(mktemp)
rm -f "$SERVIDOR"
keytool -genkeypair -alias servidor -keyalg RSA -keysize 2048 -validity 7300 -dname CN=localhost \
	-ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$SERVIDOR" -storepass changeit -keypass changeit
keytool -exportcert -alias servidor -keystore "$SERVIDOR" -storepass changeit -file "$CERTIFICADO"
for LOJA in 003_ecf/src/main/resources/jks/documentos-all.jks 005_emissordoc/src/main/resources/jks/documentos-all.jks \
		006_emissornfse/src/main/resources/jks/nfe-jks/nfe-all-new.jks; do
	mkdir -p "$(dirname "$RAIZ/$LOJA")"
	rm -f "$RAIZ/$LOJA"
	keytool -importcert -noprompt -alias servidor-fiscal -file "$CERTIFICADO" -storetype JKS -keystore "$RAIZ/$LOJA" -storepass changeit
done
rm -f "$CERTIFICADO"
