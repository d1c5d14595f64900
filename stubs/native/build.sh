#!/bin/bash
# Builds the stand-in native libraries into $1 with the machine's gcc, e.g.
#   bash stubs/native/build.sh target/classes/native-lib
set -e
out=${1:?usage: build.sh OUTPUT_DIR}
src=$(cd "$(dirname "$0")" && pwd)
jh=${JAVA_HOME:-}
[ -f "$jh/include/jni.h" ] || jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
cc() { gcc -std=c99 -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/$1" "$src/$2" "${@:3}"; }
cc libVaultUVC.5 uvccamera.c -lpthread -lm
cc libVaultLicense.1 license.c
for lib in libusb.1 libuvc.1 libvuac.1 MediaRecorder.5 MediaDecoder.5 libvlive.1; do cc "$lib" empty.c; done
