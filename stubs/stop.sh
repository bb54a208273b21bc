#!/usr/bin/env bash
# Stops what stubs/start.sh started, by the pids it wrote.
dir=$(cd "$(dirname "$0")/.." && pwd)/target/stubs
for p in backend azurite; do
  if [ -f "$dir/$p.pid" ]; then kill "$(cat "$dir/$p.pid")" 2>/dev/null || true; rm -f "$dir/$p.pid"; fi
done
