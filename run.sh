#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's window, with the JAD's attributes. The high
# score server's stand-in (stubs/HighScoreServer.java) runs on a local port meanwhile, and the
# game's requests for www.highscores.example reach it through the proxy settings.
set -e
cd "$(dirname "$0")"
port=${HIGHSCORE_PORT:-8765}
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -cp target/classes HighScoreServer "$port" &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/classes:$(cat target/classpath.txt)" \
  org.microemu.app.Main --appclassloader system --propertiesjad GameMidlet.jad GameMidlet
