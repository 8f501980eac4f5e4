#!/usr/bin/env python3
"""Keeps the list of files that do not compile yet.

Usage: python3 .ci/excludes.py MODULE [MODULE ...]

For each module (a part folder), it compiles src/main/java with javac against the module's
Maven class path (the modules it depends on are installed first), drops every file that has an
error, and repeats until the rest compiles. The `A.N.java` pieces of split classes are always
left out. The result is written between the `excludes:begin/end` markers of the module's
pom.xml and in README.md's "Not yet in the build" section, each file with the first error that
kept it out.
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PIECE = re.compile(r"\.\d+\.java$")
ERR = re.compile(r"^(/\S+\.java):(\d+): error: (.*)$")


def mvn(*args):
    subprocess.run(["mvn", "-q", "-B", "-Dstyle.color=never", "-f", os.path.join(ROOT, "pom.xml")] + list(args), check=True)


def classpath(module):
    out = tempfile.mktemp(suffix=".cp")
    mvn("-pl", module, "dependency:build-classpath", "-Dmdep.outputFile=" + out, "-Dmdep.includeScope=compile")
    with open(out) as f:
        return f.read().strip()


def modules(base=""):
    """Every module folder of the reactor, relative to the root."""
    found = []
    pom = open(os.path.join(ROOT, base, "pom.xml")).read()
    for m in re.findall(r"<module>([^<]+)</module>", pom):
        d = os.path.join(base, m)
        found.append(d)
        found.extend(modules(d))
    return found


def upstream(module):
    """Installs the modules this one depends on (without their tests)."""
    pom = open(os.path.join(ROOT, module, "pom.xml")).read()
    wanted = set(re.findall(r"<groupId>br.com.velvonor</groupId><artifactId>([^<]+)</artifactId>", pom))
    folders = []
    for d in modules():
        p = os.path.join(ROOT, d, "pom.xml")
        if d != module:
            m = re.search(r"</parent>\s*(?:<!--.*?-->\s*)?<artifactId>([^<]+)</artifactId>", open(p).read(), re.S)
            if m and m.group(1) in wanted:
                folders.append(d)
    if folders:
        mvn("-pl", ",".join(folders), "-am", "install", "-Dmaven.test.skip=true")


def javac(files, cp, out, generate=False):
    argfile = os.path.join(out, "files.txt")
    with open(argfile, "w") as f:
        f.write("\n".join(files))
    cmd = ["javac", "-J-Xmx8g", "--release", "17", "-encoding", "UTF-8", "-nowarn", "-Xmaxerrs", "1000000",
           "-XDshould-stop.ifError=FLOW", "-implicit:none",
           "-cp", cp, "-d", os.path.join(out, "classes"), "@" + argfile]
    if not generate:
        cmd[-5:-5] = ["-XDshould-stop.ifNoError=FLOW"]
    res = subprocess.run(cmd, capture_output=True, text=True)
    errors = {}
    lines = res.stderr.splitlines()
    for i, line in enumerate(lines):
        m = ERR.match(line)
        if not m:
            continue
        path, msg = m.group(1), m.group(3).strip()
        # "cannot find symbol" is followed by the source line, a caret and "symbol: ..."
        for nxt in lines[i + 1:i + 5]:
            s = nxt.strip()
            if s.startswith("symbol:"):
                msg += " (" + s[len("symbol:"):].strip() + ")"
                break
        errors.setdefault(path, msg)
    return errors


def sources(src):
    return sorted(os.path.join(d, f) for d, _, fs in os.walk(src) for f in fs if f.endswith(".java"))


def fixpoint(module, allfiles, reasons, cp, out, generate):
    rnd = 0
    while True:
        rnd += 1
        files = [f for f in allfiles if f not in reasons]
        if not files:
            return
        errors = javac(files, cp, out, generate)
        print(f"{module}: round {rnd}: {len(files)} files, {len(errors)} with errors", file=sys.stderr)
        if not errors:
            return
        reasons.update(errors)


def solve(module):
    src = os.path.join(ROOT, module, "src", "main", "java")
    test = os.path.join(ROOT, module, "src", "test", "java")
    allfiles, tests = sources(src), sources(test)
    reasons = {f: "piece of a split class: its members are not merged into the class yet" for f in allfiles if PIECE.search(f)}
    treasons = {}
    upstream(module)
    cp = classpath(module)
    with tempfile.TemporaryDirectory() as out:
        os.makedirs(os.path.join(out, "classes"))
        fixpoint(module, allfiles, reasons, cp, out, False)
        if tests:
            # the tests compile against the main classes that build
            javac([f for f in allfiles if f not in reasons], cp, out, True)
            tcp = os.path.join(out, "main")
            os.rename(os.path.join(out, "classes"), tcp)
            os.makedirs(os.path.join(out, "classes"))
            fixpoint(module + " (tests)", tests, treasons, tcp + os.pathsep + cp, out, False)
    return src, test, allfiles, tests, reasons, treasons


def write_pom(module, src, reasons, test, treasons):
    pom = os.path.join(ROOT, module, "pom.xml")
    text = open(pom).read()
    for tag, base, rs in (("excludes", src, reasons), ("testExcludes", test, treasons)):
        rel = sorted(os.path.relpath(f, base) for f in rs)
        body = "".join(f"            <exclude>{r}</exclude>\n" for r in rel)
        text = re.sub(f"<!-- {tag}:begin -->.*?<!-- {tag}:end -->",
                      lambda m: f"<!-- {tag}:begin -->\n" + body + f"            <!-- {tag}:end -->",
                      text, flags=re.S)
    open(pom, "w").write(text)


def write_readme(module, src, allfiles, reasons, test, tests, treasons):
    readme = os.path.join(ROOT, "README.md")
    text = open(readme).read()
    begin, end = f"<!-- notbuilt:{module}:begin -->", f"<!-- notbuilt:{module}:end -->"
    rows = []
    for f in sorted(reasons) + sorted(treasons):
        r = os.path.relpath(f, src) if f in reasons else "(test) " + os.path.relpath(f, test)
        reason = reasons.get(f) or treasons.get(f)
        why = reason.replace("|", "\\|")
        rows.append(f"| `{r}` | {why} |")
    kept = len(allfiles) - len(reasons)
    block = (f"{begin}\n### {module}: {kept} of {len(allfiles)} files in the build, {len(reasons)} not yet"
             + (f"; tests: {len(tests) - len(treasons)} of {len(tests)}" if tests else "") + "\n\n")
    if rows:
        block += "| file | first error |\n|---|---|\n" + "\n".join(rows) + "\n"
    block += end
    if begin in text:
        text = re.sub(re.escape(begin) + ".*?" + re.escape(end), lambda m: block, text, flags=re.S)
    else:
        text = text.replace("<!-- notbuilt:end -->", block + "\n\n<!-- notbuilt:end -->")
    open(readme, "w").write(text)


if __name__ == "__main__":
    for module in sys.argv[1:]:
        module = module.rstrip("/")
        src, test, allfiles, tests, reasons, treasons = solve(module)
        write_pom(module, src, reasons, test, treasons)
        write_readme(module, src, allfiles, reasons, test, tests, treasons)
        print(f"{module}: {len(allfiles) - len(reasons)} of {len(allfiles)} files build", file=sys.stderr)
