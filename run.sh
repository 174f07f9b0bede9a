#!/usr/bin/env bash
# Starts the gateway stand-in, then the host stand-in on the plug-in, which reads calls from
# standard input, one a line: ./run.sh < calls.example.txt
# Given a class and its arguments, runs that program against the stand-in instead.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
cp="target/classes:$(cat target/classpath.txt)"
dir=target/standin
prefs=target/prefs
mkdir -p $dir $prefs
java -cp "$cp" standin.GatewayStandIn $dir < /dev/null > target/standin.out 2> target/standin.log &
pid=$!
trap 'kill $pid' EXIT
until grep -q ready target/standin.out 2>/dev/null; do kill -0 $pid; sleep 0.2; done
# VERISIGN trusts the certificates in certs/; LINKPOINT and PSIGATE present the client certificate
# of their store (the login, 1909 in calls.example.txt) from <store>.pem, here the stand-in's own
mkdir -p $prefs/certs
cp $dir/standin.crt $prefs/certs/
store=1909
rm -f $prefs/${store}key.der $prefs/${store}cert.der
openssl pkcs12 -in $dir/standin.p12 -passin pass:changeit -nodes -out $prefs/$store.pem
[ $# -gt 0 ] || set -- host.HostStandIn com.synonex.ecomm.AuthnetFM
java -Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$dir/truststore.jks \
	-DJavaCompanion.dir=$prefs -cp "$cp" "$@"
