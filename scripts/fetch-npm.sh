#!/bin/sh
# Fetches the npm packages the build compiles: react-native's android/ folder (a local Maven repo
# with the prebuilt AAR) and the android/ folders of the React Native packages MainApplication uses.
set -eu
cd "$(dirname "$0")/.."
mkdir -p npm
cd npm
fetch() { # fetch NAME@VERSION DIR [PART]: unpacks PART of the package (all of it by default)
  if [ ! -d "$2" ]; then
    tgz=$(npm pack --silent "$1" | tail -n 1)
    mkdir -p "$2.tmp"
    tar xzf "$tgz" -C "$2.tmp" ${3:-package}
    mv "$2.tmp/package" "$2"
    rmdir "$2.tmp"
    rm -f "$tgz"
  fi
}
fetch react-native@0.59.10 react-native package/android
fetch react-native-gesture-handler@1.3.0 react-native-gesture-handler
fetch react-native-svg@9.13.6 react-native-svg
fetch lottie-react-native@2.6.1 lottie-react-native
fetch react-native-exit-app@1.1.0 react-native-exit-app
fetch @remobile/react-native-marquee-label@1.0.4 react-native-marquee-label
fetch react-native-fs@2.20.0 react-native-fs
fetch react-native-contacts@4.0.3 react-native-contacts
fetch react-native-sound@0.11.2 react-native-sound
fetch react-native-view-shot@2.6.0 react-native-view-shot
fetch react-native-local-barcode-recognizer@0.0.2 react-native-local-barcode-recognizer
fetch react-native-qq@2.0.5 react-native-qq
fetch react-native-picker@4.3.7 react-native-picker
fetch react-native-image-picker@0.28.1 react-native-image-picker
fetch react-native-wechat@1.9.12 react-native-wechat
