#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's window, with the JAD's attributes.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
  --appclassloader system --propertiesjad GameMidlet.jad GameMidlet
