#!/usr/bin/env bash
# Installs what the build needs from Debian where it is missing: aapt, which links the resources,
# and android-framework-res, whose framework-res.apk aapt links against.
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
    sudo=""; [ "$(id -u)" -eq 0 ] || sudo=sudo
    $sudo apt-get update -q && $sudo apt-get install -y -q "${need[@]}"
fi
