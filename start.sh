#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's window (240x320) with the JAD's attributes, under
# Xvfb where there is no display.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
emulator=~/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
display=()
[ -n "$DISPLAY" ] || display=(xvfb-run -a -s "-screen 0 800x600x24")
exec "${display[@]}" java -cp "$emulator:target/fightgame-stubs.jar" org.microemu.app.Main \
	--resizableDevice 240 320 --appclasspath target/fightgame.jar --propertiesjad target/fightgame.jad \
	app.game.GameAppBase
