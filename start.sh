#!/bin/bash
# Starts the app on Robolectric (its Android host here): launches MainActivity from the manifest's
# launcher intent and saves a PNG of its window to target/seameo-start.png.
# Usage: bash start.sh [book.epub|book.pdf]   (a book given is imported on start)
cd "$(dirname "$0")"
book=""
[ -n "$1" ] && book=$(realpath "$1")
exec mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dbook="$book"
