# Swaps resource type ids 0x01 <-> 0x04 of package 0x7f in an aapt1 resource APK (aapt1 insists type 1 is attr).
import os, struct, sys, zipfile
A, B = 0x7f01, 0x7f04
def sw(v): return (B << 16 | v & 0xffff) if v >> 16 == A else (A << 16 | v & 0xffff) if v >> 16 == B else v
def fix_val(b, o):  # Res_value at o: size u16, res0 u8, type u8, data u32
    if b[o + 3] in (1, 2, 7, 8): struct.pack_into('<I', b, o + 4, sw(struct.unpack_from('<I', b, o + 4)[0]))
def table(b):
    hs, = struct.unpack_from('<H', b, 2); o = hs
    while o < len(b):
        t, h, s = struct.unpack_from('<HHI', b, o)
        if t == 0x200: package(b, o, h, s)
        o += s
def package(b, p, h, s):
    ts, = struct.unpack_from('<I', b, p + 268); ks, = struct.unpack_from('<I', b, p + 276)
    sp = p + ts; shs, = struct.unpack_from('<H', b, sp + 2); off = sp + shs
    o0, o3 = struct.unpack_from('<I', b, off)[0], struct.unpack_from('<I', b, off + 12)[0]
    struct.pack_into('<I', b, off, o3); struct.pack_into('<I', b, off + 12, o0)
    o = p + h
    while o < p + s:
        t, ch, cs = struct.unpack_from('<HHI', b, o)
        if t in (0x201, 0x202) and b[o + 8] in (1, 4): b[o + 8] = 5 - b[o + 8]
        if t == 0x201:
            n, es = struct.unpack_from('<II', b, o + 12)
            for i in range(n):
                eo, = struct.unpack_from('<I', b, o + ch + 4 * i)
                if eo == 0xffffffff: continue
                e = o + es + eo; esz, fl = struct.unpack_from('<HH', b, e)
                if fl & 1:
                    par, cnt = struct.unpack_from('<II', b, e + 8); struct.pack_into('<I', b, e + 8, sw(par))
                    m = e + esz
                    for _ in range(cnt):
                        struct.pack_into('<I', b, m, sw(struct.unpack_from('<I', b, m)[0])); fix_val(b, m + 4); m += 12
                else: fix_val(b, e + esz)
        o += cs
def xml(b):
    hs, = struct.unpack_from('<H', b, 2); o = hs
    while o < len(b):
        t, h, s = struct.unpack_from('<HHI', b, o)
        if t == 0x180:
            for i in range(o + h, o + s, 4): struct.pack_into('<I', b, i, sw(struct.unpack_from('<I', b, i)[0]))
        elif t == 0x102:
            ast, asz, cnt = struct.unpack_from('<HHH', b, o + h + 8)
            for i in range(cnt): fix_val(b, o + h + ast + i * asz + 12)
        elif t == 0x104: fix_val(b, o + h + 4)
        o += s
def main(src, dst):
    zi = zipfile.ZipFile(src); zo = zipfile.ZipFile(dst + '.tmp', 'w')
    for it in zi.infolist():
        b = bytearray(zi.read(it))
        if it.filename == 'resources.arsc': table(b)
        elif it.filename.endswith('.xml') and b[:2] == b'\x03\x00': xml(b)
        zo.writestr(it, bytes(b))
    zo.close(); zi.close(); os.replace(dst + '.tmp', dst)
if __name__ == '__main__': main(*sys.argv[1:3])
