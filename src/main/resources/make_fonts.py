r"""Rebuild the bitmap fonts cn.bin and asc.bin read by BitmapFont.getInstance().

cn.bin gets every non-ASCII char used in string and char literals of the .java files
under src/main/java (\uXXXX escapes included, comments ignored); asc.bin gets 0x20..0x7E.
Glyphs come from Debian's unifont package (apt-get install unifont).

Run from the repo root:  python3 src/main/resources/make_fonts.py
"""
import pathlib
import re
import struct
import sys

HEX = "/usr/share/unifont/unifont.hex"
ROOT = pathlib.Path(__file__).resolve().parents[3]
OUT = pathlib.Path(__file__).resolve().parent

# Unicode escape allowed only after an even number of backslashes, as in the Java spec.
UNICODE_ESCAPE = re.compile(r"(?<!\\)((?:\\\\)*)\\u+([0-9a-fA-F]{4})")
TOKEN = re.compile(r'//[^\n]*|/\*.*?\*/|"((?:\\.|[^"\\\n])*)"|\'((?:\\.|[^\'\\\n])*)\'', re.S)
ESCAPE = re.compile(r"\\([0-3][0-7]{2}|[0-7]{1,2}|.)", re.S)
SIMPLE = {"b": "\b", "t": "\t", "n": "\n", "f": "\f", "r": "\r", "s": " "}


def unescape(body):
    def one(m):
        e = m.group(1)
        return chr(int(e, 8)) if e[0] in "01234567" else SIMPLE.get(e, e)
    return ESCAPE.sub(one, body)


def literal_chars():
    chars = set()
    for path in sorted((ROOT / "src/main/java").rglob("*.java")):
        text = path.read_text(encoding="utf-8")
        text = UNICODE_ESCAPE.sub(lambda m: m.group(1) + chr(int(m.group(2), 16)), text)
        for m in TOKEN.finditer(text):
            body = m.group(1) if m.group(1) is not None else m.group(2)
            if body is not None:
                chars.update(c for c in unescape(body) if ord(c) > 0x7F)
    return sorted(chars)


def rows(hexdigits):
    """Glyph rows as ints with bit k = column k (unifont has the leftmost pixel in the MSB)."""
    step = len(hexdigits) // 16  # 2 digits per row for 8 wide, 4 for 16 wide
    width = step * 4
    out = []
    for i in range(16):
        v = int(hexdigits[i * step:(i + 1) * step], 16)
        out.append(sum(1 << k for k in range(width) if v >> (width - 1 - k) & 1))
    return out


def main():
    glyphs = {}
    for line in open(HEX, encoding="ascii"):
        code, _, digits = line.strip().partition(":")
        glyphs[int(code, 16)] = digits

    wide = []
    for c in literal_chars():
        if ord(c) in glyphs:
            wide.append(c)
        else:
            print("warning: no unifont glyph for U+%04X, left out" % ord(c), file=sys.stderr)

    data = struct.pack(">HBB", len(wide), 16, 16)
    data += b"".join(struct.pack(">H", ord(c)) for c in wide)
    data += b"".join(struct.pack(">16H", *rows(glyphs[ord(c)])) for c in wide)
    (OUT / "cn.bin").write_bytes(data)

    data = struct.pack(">BBBB", 0x20, 0x7E, 8, 16)
    data += b"".join(bytes(rows(glyphs[c])) for c in range(0x20, 0x7F))
    (OUT / "asc.bin").write_bytes(data)
    print("cn.bin: %d chars, asc.bin: %d chars" % (len(wide), 0x7F - 0x20))


if __name__ == "__main__":
    main()
