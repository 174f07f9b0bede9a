#!/usr/bin/env bash
# Starts the gateway stand-in, then the host stand-in on the plug-in, which reads calls from
# standard input, one a line: ./run.sh < calls.example.txt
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
java -Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$dir/truststore.jks \
	-DJavaCompanion.dir=$prefs -cp "$cp" host.HostStandIn com.synonex.ecomm.AuthnetFM
