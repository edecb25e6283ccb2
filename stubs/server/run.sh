# Stand-in for the app's server: compiles and starts the API stand-in (stubs/server) on 127.0.0.1:${STUB_PORT:-8089}.
# Usage (from anywhere): bash stubs/server/run.sh [-Dstub.tokenTtlMs=60000 ...]   (extra arguments go to the JVM)
set -e
cd "$(dirname "$0")/../.."
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.8.0/gson-2.8.0.jar"
mkdir -p target/stubserver
javac -encoding UTF-8 -d target/stubserver -cp "$GSON" stubs/server/java/stubserver/*.java
exec java "$@" -Dstub.port="${STUB_PORT:-8089}" -cp "target/stubserver:$GSON" stubserver.ApiServer
