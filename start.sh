#!/usr/bin/env bash
# Builds the game, starts the platform stand-in server (stubs/platform) at the JAD's
# community-server, and starts the game in MicroEmulator's window (240x320) with the JAD's
# attributes, under Xvfb where there is no display.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
emulator=~/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
port=$(sed -n 's/^community-server: .*:\([0-9]*\).*/\1/p' target/fightgame.jad)
dir=$(sed -n 's/^community-dir: *//p' target/fightgame.jad)
java -cp target/fightgame-stubs.jar platform.PlatformServer "$port" "$dir" &
server=$!
trap 'kill $server' EXIT
display=()
[ -n "$DISPLAY" ] || display=(xvfb-run -a -s "-screen 0 800x600x24")
"${display[@]}" java -cp "$emulator:target/fightgame-stubs.jar" org.microemu.app.Main \
	--resizableDevice 240 320 --appclasspath target/fightgame.jar --propertiesjad target/fightgame.jad \
	app.game.GameAppBase
