#!/usr/bin/env bash
# Builds if needed, starts the weather service stand-in (stubs/weather) on a free loopback port,
# then the program in MicroEmulator with the JVM's HTTP proxy setting pointing at the stand-in.
# The stand-in stops when the emulator closes. Extra arguments go to MicroEmulator.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
rm -f target/weather-port.txt
java stubs/weather/WeatherService.java stubs/weather/weather-data.txt > target/weather-port.txt 2> target/weather-service.log &
service=$!
trap 'kill $service 2>/dev/null' EXIT
for i in $(seq 100); do [ -s target/weather-port.txt ] && break; sleep 0.2; done
port=$(head -n 1 target/weather-port.txt)
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$(cat target/classpath.txt):target/classes" \
    org.microemu.app.Main "$@" com.aws.me.sprint.tnc.TncMidlet
