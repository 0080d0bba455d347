#!/usr/bin/env python3
"""Adds to build/excluded-sources.txt each source file that fails to compile, until the build compiles.
Usage (from the project's root): python3 build/exclude-failing.py [reason]"""
import re, subprocess, sys
LIST = 'build/excluded-sources.txt'
reason = sys.argv[1] if len(sys.argv) > 1 else 'does not compile yet'
pat = re.compile(r'(?:file://)?/\S*?/target/src-main/(\S+?\.(?:kt|java))[:\[]')
for round_ in range(40):
    out = subprocess.run(['mvn', '-B', '-o', 'clean', 'compile'], capture_output=True, text=True).stdout
    if 'BUILD SUCCESS' in out:
        print('compiles after', round_, 'rounds'); break
    errs = {}
    for line in out.splitlines():
        if not line.startswith('[ERROR]') and not line.startswith('e: '): continue
        m = pat.search(line)
        if m: errs.setdefault(m.group(1), line.split(m.group(1), 1)[1][:160])
    if not errs:
        print(out[-4000:]); sys.exit(1)
    with open(LIST, 'a') as f:
        for path, msg in sorted(errs.items()):
            why = re.sub(r'^[:\[\]0-9, ]+', '', msg).strip()
            f.write(f'{path}  # {reason}: {why}\n')
    print('round', round_, 'excluded', len(errs), flush=True)
