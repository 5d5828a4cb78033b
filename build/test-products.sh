#!/usr/bin/env bash
# The test command (README, CI): the Lite build's tests, then each other product's own test class in that
# product's build (its application id, its own build folder under the Lite one: $BUILD_DIR, default target).
# Arguments go to every mvn.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${BUILD_DIR:-$PWD/target}
mvn "$@" test -Dbuild.dir="$out"
for product in com.evnezo.android.remotix:ProductFullTest com.evnezo.android.remotix_keys:ProductKeysTest \
        com.evnezo.android.remotix_kiosk:ProductKioskTest com.evnezo.android.remotix_rdp_lite:ProductRdpLiteTest; do
    mvn "$@" test -Dapp.id="${product%%:*}" -Dbuild.dir="$out/${product%%:*}" -Dtest="${product##*:}"
done
