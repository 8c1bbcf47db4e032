#!/usr/bin/env bash
# Starts Ketabche in MicroEmulator in a window on $DISPLAY, on BlueCove's emulated radio, with the
# receiving-phone stand-in (stubs/ReceivingPhone.java) listening on it. Close the window or press Ctrl+C to stop.
set -e
cd "$(dirname "$0")"
mvn -B -q package
port=${EMU_PORT:-18090}
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
cp=$(cat target/classpath.txt)
fs="$HOME/.microemulator/filesystem"
mkdir -p "$fs/.self" "$fs/c/ketabche"
cp target/ketabche.jar "$fs/.self/"
[ -f "$fs/c/ketabche/note.txt" ] || echo "A note that Ketabche sends." > "$fs/c/ketabche/note.txt"
bt="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$port"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$cp" com.intel.bluetooth.emu.EmuServer --port "$port" &
sleep 2
java $bt -cp "$cp:target/test-classes" ReceivingPhone target/received &
java $bt -cp "$cp" org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem target/ketabche.jad
