#!/usr/bin/env python3
"""Writes the game's data files and placeholder art into src/main/resources/bin/.

Run from the project root: python3 tools/make_resources.py
The art is blank placeholders of the sizes the code needs; the data is the plainest form the
loaders read (DataLoader, GameUi, ResourceLoader, HelpScreen, QuestionBank).
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(name, w, h, fill=(0, 0, 0, 0), rects=()):
    """A w x h RGBA image of one colour, with plain rectangles (x, y, w, h, rgba) over it."""
    rows = [bytearray(bytes(fill) * w) for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for yy in range(max(0, y), min(h, y + rh)):
            for xx in range(max(0, x), min(w, x + rw)):
                rows[yy][xx * 4:xx * 4 + 4] = bytes(c)
    raw = b''.join(b'\0' + bytes(r) for r in rows)

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    write(name + '.png', b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def shorts(values):
    return struct.pack('>h', len(values)) + b''.join(struct.pack('>h', v) for v in values)


def ints(values):
    return struct.pack('>h', len(values)) + b''.join(struct.pack('>i', v) for v in values)


class Bank:
    """One animation bank: frames made of module parts, actions made of (frame, duration) steps."""

    def __init__(self):
        self.modules, self.frames, self.boxes, self.actions = [], [], [], []

    def module(self, group, index):
        self.modules.append((group, index))
        return len(self.modules) - 1

    def frame(self, parts, box):
        """parts: (module, dx, dy, transform); box: left, top, right, bottom around the anchor."""
        self.frames.append(parts)
        self.boxes.append(box)
        return len(self.frames) - 1

    def action(self, steps):
        self.actions.append(steps)
        return len(self.actions) - 1

    def pack(self):
        table, offsets, counts = [], [], []
        for steps in self.actions:
            offsets.append(len(table))
            counts.append(len(steps))
            for frame, duration in steps:
                table += [frame | duration << 10, 0]
        index_map, palette, part_counts, part_start, frame_data = [], [], [], [], []
        for i, parts in enumerate(self.frames):
            index_map += [i, i]
            palette += list(self.boxes[i])
            part_counts.append(len(parts))
            part_start.append(len(frame_data))
            for m, dx, dy, t in parts:
                frame_data.append(t << 28 | m << 18 | (dx & 0x1ff) << 9 | (dy & 0x1ff))
        cycles = bytes(5 * len(self.actions))
        body = (shorts(table) + shorts(offsets) + shorts(counts) + shorts(index_map) + shorts(palette)
                + shorts(palette) + struct.pack('>h', len(cycles)) + cycles + shorts(list(range(len(self.actions))))
                + shorts(part_counts) + shorts(part_start) + ints(frame_data)
                + ints([g << 16 | m for g, m in self.modules]) + struct.pack('>h', 0) + shorts([]) + shorts([]))
        return struct.pack('>i', len(body)) + body


def bank_file(name, groups, banks):
    """groups: (image name, [(x, y, w, h), ...]); banks: list indexed by bank id (None = empty)."""
    data = struct.pack('>h', len(groups))
    for image, rects in groups:
        data += utf(image) + shorts([v for r in rects for v in r])
    data += struct.pack('>h', len(banks))
    for bank in banks:
        data += (bank or Bank()).pack()
    write(name, data)


def centred(bank, module, w, h, t=0):
    """A frame of one module centred on the anchor."""
    return bank.frame([(module, -(w // 2), -(h // 2), t)], (-(w // 2), -(h // 2), w // 2, h // 2))


# ---- splash and start screens ----
png('sp/gamelogo', 160, 60, (250, 200, 60, 255))
for i in range(6):
    png('sp/logo%d' % i, 40, 40, (90 + 30 * i, 160, 220, 255))
png('sp/logo51', 40, 20, (240, 120, 120, 255))
png('sp/logo52', 40, 20, (120, 240, 120, 255))
png('sp/bg', 240, 320, (30, 40, 80, 255))
png('chooseMusic', 200, 120, (60, 90, 150, 255))
png('conform', 240, 24, (40, 40, 40, 255))
png('arrow', 20, 17, (255, 220, 0, 255))

# ---- main menu (res.bin bank 0): 0 opening, 1 title waiting for a key, 2 opening the list, 3 list ----
ROWS = [(50, 10 + 35 * i, 140, 26, (80, 120, 200, 255)) for i in range(7)]
png('menu', 240, 400, (20, 30, 60, 255), ROWS + [(0, 320, 240, 80, (200, 150, 60, 255))])
menu = Bank()
whole = menu.module(0, 0)
title = menu.module(0, 1)
f_title = centred(menu, title, 240, 80)
f_menu = centred(menu, whole, 240, 320)
menu.action([(f_title, 4)] * 3)
menu.action([(f_title, 6)])
menu.action([(f_menu, 4)])
menu.action([(f_menu, 10)])
bank_file('res.bin', [('menu', [(0, 0, 240, 320), (0, 320, 240, 80)])], [menu])

# ---- UI animations (uires.bin bank 0): one plain panel per action id ----
UI_ACTIONS = 76
png('uipanel', 64, 32, (240, 230, 200, 160))
ui = Bank()
panel = ui.module(0, 0)
for a in range(UI_ACTIONS):
    ui.action([(centred(ui, panel, 64, 32), 4)])
bank_file('uires.bin', [('uipanel', [(0, 0, 64, 32)])], [ui])

# ---- uiform.bin: empty names table, then 20 groups of 18-short cells ----
CELLS = {}


def cell(x, y, w, h, action=0, style=2, selected=-1):
    """A cell at layout x, y (screen = layout + (32, 56)), drawing animation `action`."""
    c = [0] * 18
    c[2], c[3], c[9], c[10], c[11], c[12], c[14], c[16] = 0, action, x, y, w, h, style, selected
    return c


form = struct.pack('>h', 0) + struct.pack('>h', 20)
for g in range(20):
    cells = CELLS.get(g, [])
    form += struct.pack('>h', len(cells)) + b''.join(struct.pack('>18h', *c) for c in cells)
write('uiform.bin', form)

# ---- config.bin: scenes, bank and group counts, the scenes' bank lists, the object classes ----
SCENES = [[], []]
config = struct.pack('>b', len(SCENES)) + b''.join(struct.pack('>i', 0) for _ in range(len(SCENES) + 1))
config += struct.pack('>4h', 0, 0, 0, 0) + struct.pack('>3h', 30, 0, 60)
for banks in SCENES:
    config += shorts(banks)
CLASSES = []
config += struct.pack('>b', len(CLASSES))
for first, second, kind, mode, typ in CLASSES:
    config += struct.pack('>hhbbb', first, second, kind, mode, typ)
write('config.bin', config)

# ---- help_about.bin, switch.bin ----
HELP = ['游戏帮助']
ABOUT = ['关于我们']
write('help_about.bin', struct.pack('>i', len(HELP)) + b''.join(utf(s) for s in HELP)
      + struct.pack('>i', len(ABOUT)) + b''.join(utf(s) for s in ABOUT))
write('switch.bin', b'\x00')


# ---- sounds: short tunes ----
def midi(name, notes):
    track = b''
    for n in notes:
        track += b'\x00\x90' + bytes([n, 96]) + b'\x60\x80' + bytes([n, 0])
    track += b'\x00\xff\x2f\x00'
    write(name, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


midi('menu.mid', [60, 64, 67, 72])
