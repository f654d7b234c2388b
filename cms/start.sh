#!/bin/sh
# Starts the back end: the built cms war in embedded TomEE at http://localhost:${PORT:-8080}/cms,
# serving until stopped (Ctrl-C). Build first with `mvn -B verify` (or `mvn -B package -DskipTests`).
cd "$(dirname "$0")/target" || exit 1
exec java -Djdk.attach.allowAttachSelf=true ${JAVA_OPTS} -Dcom.sysavio.cms.product.dir="$PWD/cms/WEB-INF/product" \
    -cp "$(cat host.classpath)" org.apache.tomee.embedded.Main --path="$PWD/cms" --context=cms --port="${PORT:-8080}"
