#!/bin/sh
# Generates gobind's JNI glue for src/main/go and builds it for this machine as target/libgojni.so.
set -e
cd "$(dirname "$0")"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
rm -rf target/gobind
go tool gobind -lang=go,java -outdir=target/gobind ./src/main/go
cd target/gobind
rm -r java/pelnevel # the tracked classes in src/main/java are the source
for f in src/gobind/*_android.go src/gobind/*_android.c; do mv "$f" "${f%_android.*}_linux.${f##*.}"; done
sed -i '/-llog/d' src/gobind/seq_linux.go
CGO_CFLAGS="-D__GOBIND_ANDROID__ -Wno-incompatible-pointer-types -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -I$PWD/../../stubs" \
  go build -buildmode=c-shared -o ../libgojni.so ./src/gobind
