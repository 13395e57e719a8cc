#!/usr/bin/env python3
"""Makes the Android side of the Maven build: unpacks each AAR's classes into target/classes,
rewrites its res/ into a form Debian's aapt (aapt1) takes, and runs aapt to generate R for the app
and every library package, and the resource APK that Robolectric loads."""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
res_out = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
EXTRA_PACKAGES = ["progress.menu.item"]


def unpack_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or (name.startswith("META-INF/") and not name.startswith("META-INF/services/")):
                continue
            path = os.path.join(classes, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(jar.read(name))


def rewrite(path, text):
    if "/values" in path:
        text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', text)
    if "/layout" in path:
        text = text.replace('"@id/', '"@+id/')
    return text


def main():
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(res_out, ignore_errors=True)
    res_dirs, packages = [], []
    stamp = os.path.join(classes, ".aars-unpacked")
    for aar in sorted(glob.glob(os.path.join(aars, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist() if not os.path.exists(stamp) else []:
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unpack_jar(z.read(entry))
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            res_files = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
            if not res_files:
                continue
            for entry in res_files:
                path = os.path.join(res_out, name, entry)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(entry)
                if entry.endswith(".xml"):
                    data = rewrite(entry, data.decode("utf-8")).encode("utf-8")
                with open(path, "wb") as f:
                    f.write(data)
        res_dirs.append(os.path.join(res_out, name, "res"))
        if package not in packages:
            packages.append(package)
    open(stamp, "w").close()
    os.makedirs(gen, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
               "-S", os.path.join(base, "src/main/res")]
    for d in res_dirs:
        command += ["-S", d]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    command += ["-I", FRAMEWORK, "-J", gen, "--custom-package", "com.valreren.app",
                "--extra-packages", ":".join(packages + EXTRA_PACKAGES),
                "-F", os.path.join(target, "resources.ap_")]
    if subprocess.run(command).returncode != 0:
        sys.exit(1)
    # R is compiled here, not by Maven: the first commit's own copies of R.java stay out of javac,
    # and the compiler's excludes would match the generated ones too.
    sources = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
    sys.exit(subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes] + sources).returncode)


if __name__ == "__main__":
    main()
