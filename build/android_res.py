#!/usr/bin/env python3
"""Resource step of the Maven build (run by maven-antrun-plugin at generate-sources).

1. take res/, AndroidManifest.xml, R.txt out of every AAR in target/aar/files
2. filter library res so Debian's aapt (API 29 framework-res.apk) accepts it:
   - rewrite aapt2-style <id name="x"/> to <item type="id" name="x"/>
   - drop resource dirs qualified -vNN with NN > 29
   - drop XML attributes / style items / styleable attrs / values that name android: resources
     that are not public in framework-res.apk (e.g. android:lStar, API 31)
3. manifest = app manifest + <activity> entries of test-only AARs (ui-test-manifest), minus
   android: attributes API 29 does not know; Robolectric resolves activities from this one
   (it is compiled into resources.ap_)
4. aapt package -> target/resources.ap_ and target/aar/R.txt (final symbol table)
5. one R.java per library package from that library's own R.txt, values from the final table
   (styleables re-sorted; framework attrs aapt 29 does not know keep their real id from the R.txt)
   -> target/generated-sources/r. aapt's R.java for the app is thrown away: the app keeps a
   hand-written R.java, checked here against the final table (build fails on a mismatch)
6. target/test-classes/com/android/tools/test_config.properties for Robolectric
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base = os.path.abspath(sys.argv[1])
T = os.path.join(base, 'target')
AAR = os.path.join(T, 'aar', 'files')
LIB = os.path.join(T, 'aar', 'lib')
GEN = os.path.join(T, 'generated-sources', 'r')
FW = os.environ.get('FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
AAPT = os.environ.get('AAPT', 'aapt')
APP_PKG = 'br.com.obnomex.logistica'
MAX_API = 29

shutil.rmtree(LIB, ignore_errors=True)
shutil.rmtree(GEN, ignore_errors=True)
os.makedirs(LIB); os.makedirs(GEN)

# --- public framework resources (type/name) of framework-res.apk
cache = os.path.join(T, 'aar', 'framework-public.txt')
if not os.path.exists(cache):
    out = subprocess.run([AAPT, 'dump', 'resources', FW], capture_output=True, text=True).stdout
    pub = sorted(set(m.group(1) for m in re.finditer(
        r'spec resource 0x01[0-9a-f]{6} android:(\w+/[\w.]+): flags=0x40000000', out)))
    open(cache, 'w').write('\n'.join(pub))
PUBLIC = set(open(cache).read().split())
ATTRS = {x.split('/', 1)[1] for x in PUBLIC if x.startswith('attr/')}

REF = re.compile(r'[@?]android:(?:(\w+)/)?([\w.]+)')
def ref_ok(value):
    for m in REF.finditer(value or ''):
        typ = m.group(1) or 'attr'
        if typ.startswith('+'):
            continue
        if f'{typ}/{m.group(2)}' not in PUBLIC:
            return False
    return True

ANDROID_NS = '{http://schemas.android.com/apk/res/android}'
NS = {'android': 'http://schemas.android.com/apk/res/android',
      'app': 'http://schemas.android.com/apk/res-auto',
      'tools': 'http://schemas.android.com/tools',
      'aapt': 'http://schemas.android.com/aapt',
      'xliff': 'urn:oasis:names:tc:xliff:document:1.2'}
for k, v in NS.items():
    ET.register_namespace(k, v)

dropped = []
def filter_values(root):
    changed = False
    for parent in root.iter():
        for child in list(parent):
            name = child.get('name', '')
            bad = False
            if child.tag == 'attr' and name.startswith('android:') and name[8:] not in ATTRS:
                bad = True
            if child.tag == 'item' and parent.tag == 'style' and name.startswith('android:') and name[8:] not in ATTRS:
                bad = True
            if child.tag == 'style' and not ref_ok(child.get('parent')):
                bad = True
            if not bad and len(child) == 0 and not ref_ok(child.text):
                bad = True
            if bad:
                parent.remove(child); changed = True
                dropped.append(f'{parent.tag}/{child.tag} {name} {(child.text or "").strip()}')
    return changed

def filter_xml(root):
    changed = False
    for el in root.iter():
        for k in list(el.attrib):
            bad = (k.startswith(ANDROID_NS) and k[len(ANDROID_NS):] not in ATTRS) or not ref_ok(el.attrib[k])
            if bad:
                dropped.append(f'{el.tag} {k}={el.attrib[k]}')
                del el.attrib[k]; changed = True
    return changed

def filter_res(src, dst):
    for d in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)(?:$|-)', d)
        if m and int(m.group(1)) > MAX_API:
            dropped.append(f'dir {src}/{d}')
            continue
        os.makedirs(os.path.join(dst, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            s, t = os.path.join(src, d, f), os.path.join(dst, d, f)
            if f.endswith('.xml'):
                text = open(s, encoding='utf-8').read()
                if d.startswith('values') and '<id ' in text:
                    # aapt1 only knows <item type="id" name="x"/>, not aapt2's <id name="x"/>
                    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    open(s, 'w', encoding='utf-8').write(text)
                if any(not ref_ok(x) for x in [text]) or re.search(r'android:(\w+)\s*=', text) or '<attr name="android:' in text or 'name="android:' in text:
                    try:
                        tree = ET.parse(s)
                    except ET.ParseError:
                        shutil.copyfile(s, t); continue
                    root = tree.getroot()
                    ch = filter_values(root) if d.startswith('values') else filter_xml(root)
                    if ch:
                        tree.write(t, encoding='utf-8', xml_declaration=True); continue
            shutil.copyfile(s, t)

res_dirs, pkgs = [], []
for f in sorted(os.listdir(AAR)):
    if not f.endswith('.aar'):
        continue
    name = f[:-4]
    d = os.path.join(LIB, name)
    with zipfile.ZipFile(os.path.join(AAR, f)) as z:
        files = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        for n in files + [x for x in ('AndroidManifest.xml', 'R.txt') if x in z.namelist()]:
            z.extract(n, d)
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
    rtxt = os.path.join(d, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        pkgs.append(pkg)
    if files:
        filter_res(os.path.join(d, 'res'), os.path.join(d, 'res-filtered'))
        res_dirs.append(os.path.join(d, 'res-filtered'))


# --- manifest for aapt and Robolectric (Robolectric resolves activities from the manifest compiled
#     into resources.ap_): the app's, plus the <activity> entries of the test-only AARs
#     (ui-test-manifest declares androidx.activity.ComponentActivity for createComposeRule())
ANDROID = NS['android']
tree = ET.parse(os.path.join(base, 'src/main/AndroidManifest.xml'))
app_el = tree.getroot().find('application')
have = {a.get(f'{{{ANDROID}}}name') for a in app_el.findall('activity')}
tdir = os.path.join(T, 'aar', 'test-files')
for f in sorted(os.listdir(tdir)) if os.path.isdir(tdir) else []:
    if f.endswith('.aar'):
        with zipfile.ZipFile(os.path.join(tdir, f)) as z:
            lib = ET.fromstring(z.read('AndroidManifest.xml'))
        for act in (lib.find('application') if lib.find('application') is not None else []):
            if act.tag == 'activity' and act.get(f'{{{ANDROID}}}name') not in have:
                have.add(act.get(f'{{{ANDROID}}}name'))
                for k in [k for k in act.attrib if '@' in act.attrib[k]]:
                    del act.attrib[k]      # e.g. android:theme from the test AAR's own res, not compiled here
                app_el.append(act)
filter_xml(tree.getroot())   # drop android: attributes API 29 aapt does not know (e.g. enableOnBackInvokedCallback)
test_manifest = os.path.join(T, 'aar', 'manifest', 'AndroidManifest.xml')  # aapt wants this file name
os.makedirs(os.path.dirname(test_manifest), exist_ok=True)
tree.write(test_manifest, encoding='utf-8', xml_declaration=True)

cmd = [AAPT, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', test_manifest,
       '-S', os.path.join(base, 'src/main/res')]
for r in res_dirs:
    cmd += ['-S', r]
assets = os.path.join(base, 'src/main/assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
aapt_j = os.path.join(T, 'aar', 'aapt-java')
shutil.rmtree(aapt_j, ignore_errors=True); os.makedirs(aapt_j)
cmd += ['-I', FW, '-J', aapt_j, '--output-text-symbols', os.path.join(T, 'aar'),
        '-F', os.path.join(T, 'resources.ap_')]
open(os.path.join(T, 'aar', 'aapt-cmd.txt'), 'w').write(' '.join(cmd) + '\n')
r = subprocess.run(cmd)
if r.returncode:
    sys.exit(r.returncode)
# aapt's R.java for the app is not used: the app keeps its hand-written R.java (checked below)
shutil.rmtree(aapt_j, ignore_errors=True)

# --- final symbol table written by aapt
final, farrays = {}, {}
for line in open(os.path.join(T, 'aar', 'R.txt')):
    parts = line.split(None, 3)
    if parts[0] == 'int[]':
        farrays[parts[2]] = [int(x.strip(), 16) for x in parts[3].strip().strip('{}').split(',') if x.strip()]
    else:
        final[(parts[1], parts[2])] = int(parts[3], 0)

def jint(v):
    return '0x%08x' % (v & 0xffffffff)

# --- one R class per library package, with exactly the symbols of the library's own R.txt
#     (what AGP does), values taken from the final table
missing = []
def lib_r(pkg, rtxt):
    types, arrays, children = {}, {}, {}
    for line in open(rtxt):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        if parts[0] == 'int[]':
            arrays[parts[2]] = [int(x.strip(), 16) for x in parts[3].strip().strip('{}').split(',') if x.strip()]
        elif parts[1] == 'styleable':
            children[parts[2]] = int(parts[3], 0)
        else:
            types.setdefault(parts[1], []).append(parts[2])
    out = [f'/* generated by build/android_res.py from the AAR R.txt + aapt symbol table */\npackage {pkg};\n\npublic final class R {{\n    private R() {{}}']
    for t in sorted(types):
        out.append(f'    public static final class {t} {{')
        for n in types[t]:
            v = final.get((t, n))
            if v is None:
                missing.append(f'{pkg}.R.{t}.{n}'); v = 0
            out.append(f'        public static final int {n} = {jint(v)};')
        out.append('    }')
    if arrays:
        out.append('    public static final class styleable {')
        for sname, libids in sorted(arrays.items()):
            kids = sorted(((idx, c[len(sname) + 1:]) for c, idx in children.items()
                           if c.startswith(sname + '_') and 0 <= idx < len(libids)
                           and not any(c.startswith(o + '_') and len(o) > len(sname) for o in arrays)),
                          key=lambda x: x[0])
            entries = []
            for idx, attr in kids:
                fidx = final.get(('styleable', f'{sname}_{attr}'))
                if fidx is not None and sname in farrays:
                    aid = farrays[sname][fidx]
                elif attr.startswith('android_') and libids[idx] != 0:
                    aid = libids[idx]   # framework attr unknown to API 29 aapt (e.g. android:lStar): keep its real id
                else:
                    aid = final.get(('attr', attr))
                    if aid is None:
                        missing.append(f'{pkg}.R.styleable.{sname}_{attr}'); aid = 0
                entries.append((aid & 0xffffffff, attr))
            entries.sort(key=lambda e: e[0])
            out.append(f'        public static final int[] {sname} = {{ ' + ', '.join(jint(a) for a, _ in entries) + ' };')
            for i, (_, attr) in enumerate(entries):
                out.append(f'        public static final int {sname}_{attr} = {i};')
        out.append('    }')
    out.append('}\n')
    d = os.path.join(GEN, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(out))

for f in sorted(os.listdir(LIB)):
    rtxt = os.path.join(LIB, f, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(LIB, f, 'AndroidManifest.xml')).read()).group(1)
        if pkg != APP_PKG:
            lib_r(pkg, rtxt)
if missing:
    open(os.path.join(T, 'aar', 'missing-symbols.txt'), 'w').write('\n'.join(missing) + '\n')
    print(f'android_res: {len(missing)} library R symbols name resources of libraries not on the classpath; '
          'set to 0 (list: target/aar/missing-symbols.txt)')

# --- the hand-kept app R.java must agree with the resource table
app_r = os.path.join(base, 'src/main/java', *APP_PKG.split('.'), 'R.java')
bad, cls = [], None
for line in open(app_r):
    m = re.search(r'class (\w+)', line)
    if m and m.group(1) != 'R':
        cls = m.group(1)
    m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
    if m and cls and cls != 'styleable':
        want = final.get((cls, m.group(1)))
        if want != int(m.group(2), 0):
            bad.append(f'R.{cls}.{m.group(1)}={m.group(2)} but aapt assigned {None if want is None else hex(want)}')
if bad:
    print('android_res: hand-kept R.java disagrees with the resources (pin the id in res/values/public.xml):\n  ' + '\n  '.join(bad))
    sys.exit(1)

cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as fh:
    fh.write(f'android_merged_manifest={test_manifest}\n')
    fh.write(f'android_resource_apk={T}/resources.ap_\n')
    fh.write(f'android_custom_package={APP_PKG}\n')
open(os.path.join(T, 'aar', 'dropped-res.txt'), 'w').write('\n'.join(dropped) + '\n')
print(f'android_res: {len(res_dirs)} library res dirs, {len(pkgs)} library R classes, {len(dropped)} filtered items (see target/aar/dropped-res.txt)')
