#!/usr/bin/env bash
# Until the whole tree compiles: find the files that don't compile yet (with every file that needs one
# of them) and write them into pom.xml's compiler excludes. `mvn -Pwhole compile` shows the errors.
set -eu
cd "$(dirname "$0")/.."
mvn -q -B -Pwhole generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
out=target/excl; rm -rf $out; mkdir -p $out/classes
find src/main/java stubs target/generated-sources/r -name '*.java' | sort > $out/all
: > $out/bad
while :; do
  grep -vxFf $out/bad $out/all > $out/files || true
  javac -nowarn -encoding UTF-8 --release 8 -proc:none -Xmaxerrs 100000 -d $out/classes \
    -cp target/classes:$(cat target/cp.txt) @$out/files > $out/log 2>&1 && break
  new=$(grep -oE '^[^ :]+\.java(:[0-9]+)?: error' $out/log | sed -E 's/(:[0-9]+)?: error$//' | sort -u)
  [ -n "$new" ] || { cat $out/log; exit 1; }
  echo "$new" >> $out/bad
  echo "excluded so far: $(wc -l < $out/bad)"
done
python3 - "$out/bad" <<'PY'
import re, sys
bad = sorted({re.sub(r'^(src/main/java|stubs)/', '', l.strip()) for l in open(sys.argv[1]) if l.strip()})
pom = open('pom.xml').read()
lines = ''.join('            <exclude>%s</exclude>\n' % b for b in bad)
pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('%d files excluded' % len(bad))
PY
