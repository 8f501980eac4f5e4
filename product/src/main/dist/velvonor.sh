#!/usr/bin/env bash
# Starts the ERP: Equinox with every bundle of plugins/, application br.com.velvonor.ecf.aplicacao.internal.Application.
# The folder it lives in is the run folder (config.properties, backup.properties, logs, workspace/).
# Needs an X display (DISPLAY) and PostgreSQL on 127.0.0.1:5432 with the database ecf (made here when missing).
set -euo pipefail
cd "$(dirname "$0")"

# PostgreSQL and the database ecf
if command -v pg_isready >/dev/null && ! pg_isready -q -h 127.0.0.1 -p 5432; then
	(service postgresql start || pg_ctlcluster --skip-systemctl-redirect 15 main start) >/dev/null 2>&1 || true
fi
if command -v psql >/dev/null && [ "$(id -u)" = 0 ]; then
	if ! su postgres -c "psql -tAc \"select 1 from pg_database where datname='ecf'\"" | grep -q 1; then
		su postgres -c "psql -qc \"alter user postgres password 'postgres'\"; createdb -E UTF8 -T template0 ecf"
	fi
fi

# config.properties of the run folder (PropertiesHelper reads it before ~/.velvonor/) with the password given to postgres above, unless one exists
if [ ! -f config.properties ]; then
	cat > config.properties <<PROPS
db.url=jdbc:postgresql://127.0.0.1:5432/ecf
db.output=true
db.usuario=postgres
db.senha=postgres
db.gerarbkp=true
acbr.ip=127.0.0.1
acbr.porta=3434
mode.homologacao=false
PROPS
fi

# backup.properties of the run folder (BackupPropertiesHelper reads it before the default under the home folder), unless one exists:
# this machine's pg_dump (the default looks for a postgres/<versão>/ pg_dump in the bundle, which is not shipped) on the database of db.url
# (the program rewrites config.properties with its colons escaped: jdbc\:postgresql\://…)
if [ ! -f backup.properties ]; then
	sed -n -E 's/\\//g; s|^db\.url=jdbc:postgresql://([^:/]+):([0-9]+)/([^?]+).*|db.ip=\1\ndb.porta=\2\ndb.nome=\3|p' config.properties > backup.properties
	cat >> backup.properties <<PROPS
pgdump.padrao=false
dir.pgdump=$(command -v pg_dump || echo /usr/bin/pg_dump)
PROPS
fi

# configuration/config.ini: every bundle of plugins/; the service bundles start before br.com.velvonor.ecf activates
mkdir -p configuration
rm -rf configuration/org.eclipse.*   # the extension registry cache outlives osgi.clean and would hide a rebuilt plugin.xml
launcher=$(ls plugins/org.eclipse.equinox.launcher-*.jar)
framework=$(ls plugins/org.eclipse.osgi-[0-9]*.jar)
bundles=""
for jar in plugins/*.jar; do
	name=$(basename "$jar")
	case "$name" in
		org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue ;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*|osgi-resource-locator-*) start="@2:start" ;;
		org.eclipse.core.runtime-*) start="@start" ;;
		br.com.velvonor.wsclient-*) start="@3:start" ;;
		br.com.velvonor.emissornfse-*|br.com.velvonor.emissordoc-*|br.com.velvonor.dbupdater-*|br.com.velvonor.boletos-*) start="@4:start" ;;
		*) start="" ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$name$start"
done
cat > configuration/config.ini <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=5
osgi.framework=file\:$framework
osgi.install.area=file\:$PWD
osgi.instance.area=@user.dir/workspace
osgi.configuration.cascaded=false
eclipse.application=br.com.velvonor.ecf.aplicacao.internal.Application
eclipse.product=br.com.velvonor.ecf.product
osgi.noShutdown=false
osgi.clean=true
INI

# ehcache measures the query cache's entries (maxBytesLocalHeap) by reflection into the JDK's classes
opens="--add-opens=java.base/java.lang=ALL-UNNAMED --add-opens=java.base/java.util=ALL-UNNAMED --add-opens=java.base/java.math=ALL-UNNAMED --add-opens=java.sql/java.sql=ALL-UNNAMED"

# the screens format money, numbers and dates for Brazil, whatever the machine's locale
opens="$opens -Duser.language=pt -Duser.country=BR"

# exit code 23 is the workbench's restart (asked for by the certificate screen, the update): the program starts again
iniciar() {
	local rc
	while :; do
		rc=0
		java $opens ${propriedades:-} -jar "$launcher" -configuration configuration -consoleLog "$@" || rc=$?
		[ $rc = 23 ] || return $rc
	done
}

# VELVONOR_STUBS=1: the stand-ins of stubs/ that are built (VELVONOR_STUBS_DIR, default the repository's stubs/) run in the
# background for this start, and the program is pointed at them; otherwise the program uses the hosts it always used.
sed -i -E '/^(viacep\.url|postmon\.url|receitaws\.url|provendas\.url|dominio\.url|tabelas\.url|ftp\.backup|email\.servidor)=.*127\.0\.0\.1/d' config.properties
if [ "${VELVONOR_STUBS:-0}" != 1 ]; then
	iniciar "$@"
	exit
fi
stubs=${VELVONOR_STUBS_DIR:-../../../stubs}
pids=""
mkdir -p logs
for stub in sefaz services smtp ftp sat-acbr; do
	for jar in "$stubs/$stub"/target/velvonor.stubs.*-SNAPSHOT.jar; do
		[ -f "$jar" ] || continue
		java -jar "$jar" > "logs/stub-$stub.log" 2>&1 &
		pids="$pids $!"
	done
done
trap 'kill $pids 2>/dev/null' EXIT
cat >> config.properties <<PROPS
viacep.url=http://127.0.0.1:8092
postmon.url=http://127.0.0.1:8092
receitaws.url=http://127.0.0.1:8093
provendas.url=http://127.0.0.1:8095
dominio.url=http://127.0.0.1:8096
tabelas.url=http://127.0.0.1:8097
ftp.backup=127.0.0.1:2121
email.servidor=127.0.0.1:2525
PROPS
propriedades="-Dfiscal.ws.url=https://localhost:8443 -Dsicredi.url=http://127.0.0.1:8091"
iniciar "$@"
