#!/usr/bin/env python3
"""Writes the game's data files and placeholder art into src/main/resources/bin/.

Run from the project root: python3 tools/make_resources.py
The art is blank placeholders of the sizes the code needs; the data is the plainest form the
loaders read (DataLoader, GameUi, ResourceLoader, HelpScreen, QuestionBank).
"""
import math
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

    def action(self, steps, motion=(0, 0)):
        """steps: (frame, duration in frames); motion: the dx, dy a walk moves each frame."""
        self.actions.append((steps, motion))
        return len(self.actions) - 1

    def pack(self):
        table, offsets, counts = [], [], []
        for steps, motion in self.actions:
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
        cycles = b''.join(struct.pack('>bbbbb', dx, dy, 0, 0, 0) for steps, (dx, dy) in self.actions)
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

# ---- the room, the new game's screens and the quiz: (width, height, colour) ----
IMAGES = {
    'home': (240, 320, (200, 170, 130, 255)), 'head': (240, 36, (120, 80, 50, 255)),
    'heart': (12, 11, (230, 40, 60, 255)), 'levelNum': (100, 12, (250, 240, 200, 255)),
    'load_num': (110, 12, (250, 240, 200, 255)), 'dayImage': (18, 18, (255, 210, 0, 255)),
    'nightImage': (18, 18, (60, 60, 140, 255)), 'ui': (240, 40, (90, 60, 40, 230)),
    'Finger': (16, 16, (255, 255, 255, 255)), 'arror': (16, 16, (255, 255, 0, 255)),
    'photo': (100, 112, (255, 255, 255, 90)), 'load_top': (180, 90, (90, 140, 200, 255)),
    'load_bottom': (20, 20, (250, 200, 60, 255)), 'load_code': (60, 16, (250, 240, 200, 255)),
    'backGroud': (40, 40, (225, 240, 250, 255)), 'story1': (240, 140, (60, 90, 60, 255)),
    'story2': (240, 140, (60, 60, 100, 255)), 'skip': (40, 20, (200, 200, 200, 255)),
    'out': (60, 60, (120, 180, 90, 255)), 'in': (60, 60, (200, 150, 90, 255)),
    'progress': (150, 10, (90, 200, 90, 255)), 'escape': (120, 100, (90, 90, 90, 255)),
    'sleep': (240, 320, (20, 20, 60, 255)), 'pause': (80, 40, (80, 80, 80, 255)),
    'achivement': (200, 100, (250, 210, 90, 255)), 'time': (140, 12, (90, 200, 250, 255)),
    'hideImage': (240, 320, (40, 120, 60, 255)), 'crossImage': (240, 320, (180, 220, 240, 255)),
}
for name, (w, h, colour) in IMAGES.items():
    png(name, w, h, colour)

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

# ---- uiform.bin and the UI animations of uires.bin bank 0 ----
# A drawn cell plays the uires action in its [3] at its centre ([16] when selected); each cell
# gets a plain panel of its own size. The code starts these actions itself: 41 the speech bubble,
# 46 the outdoor item bar, 57 to 62 the flying items, 69, 72 and 75 the sound icons.
UI_ACTIONS = 76
FIXED = {41: (120, 64), 46: (40, 30), 69: (30, 30), 72: (30, 30), 75: (30, 30)}
for item in range(57, 63):
    FIXED[item] = (24, 24)
PANEL, LIGHT = (240, 230, 200, 150), (255, 250, 170, 220)
ui_sizes = {a: (w, h, PANEL) for a, (w, h) in FIXED.items()}
ui_sizes[72], ui_sizes[75] = (30, 30, (90, 200, 90, 255)), (30, 30, (200, 90, 90, 255))
free_actions = [a for a in range(UI_ACTIONS) if a not in FIXED]


def ui_action(w, h, colour=PANEL):
    for a, v in ui_sizes.items():
        if v == (w, h, colour):
            return a
    a = free_actions.pop(0)
    ui_sizes[a] = (w, h, colour)
    return a


CELLS = {}


def cell(group, index, x, y, w, h, drawn=True, style=2, selectable=False):
    """A cell at screen x, y (the layout keeps it 32, 56 up and left of the screen)."""
    cells = CELLS.setdefault(group, [])
    while len(cells) <= index:
        cells.append(None)
    c = [0] * 18
    c[2] = 0 if drawn else -1
    c[3] = ui_action(w, h) if drawn else -1
    c[16] = ui_action(w, h, LIGHT) if selectable else -1
    c[9], c[10], c[11], c[12], c[14] = x - 32, y - 56, w, h, style
    cells[index] = c


# 0 pet status: 12 name, 13-16 hearts of the four care stats, 18 study bar
cell(0, 0, 20, 50, 200, 220)
cell(0, 12, 40, 62, 160, 20, False)
for i in range(4):
    cell(0, 13 + i, 40, 92 + 30 * i, 160, 20, False)
cell(0, 18, 40, 220, 160, 16, False)
# 1 outdoor item bar
cell(1, 2, 80, 270, 80, 30, False)
# 4 quiz level menu: 5 tip box, 6-7 the two entries
cell(4, 0, 20, 20, 200, 40)
cell(4, 5, 30, 200, 180, 60, False)
cell(4, 6, 30, 70, 80, 90, selectable=True)
cell(4, 7, 130, 70, 80, 90, selectable=True)
# 5 age choice: 4-5
cell(5, 0, 20, 40, 200, 40)
cell(5, 4, 30, 110, 80, 110, selectable=True)
cell(5, 5, 130, 110, 80, 110, selectable=True)
# 6 album: 4 photo, 5 label
cell(6, 0, 50, 60, 140, 180)
cell(6, 4, 70, 80, 100, 100, False)
cell(6, 5, 100, 200, 60, 20, False)
# 7 quiz subjects: 5-7
for i in range(3):
    cell(7, 5 + i, 60, 90 + 60 * i, 120, 44)
# 8 quiz result: 1 title, 2 grade animation, 3-5 labels, 10-12 right answers, seconds, lemons
cell(8, 0, 20, 40, 200, 250)
cell(8, 1, 60, 50, 120, 30)
cell(8, 2, 80, 100, 80, 60, False)
for i in range(3):
    cell(8, 3 + i, 30, 190 + 30 * i, 90, 24)
    cell(8, 10 + i, 130, 190 + 30 * i, 80, 24, False)
# 11 Antarctic run: 3 question, 4-6 options, 7 counter, 10 timer
cell(11, 3, 10, 180, 220, 44)
for i in range(3):
    cell(11, 4 + i, 30, 230 + 28 * i, 180, 24)
cell(11, 7, 170, 12, 60, 24)
cell(11, 10, 20, 16, 140, 16, False)
# 13 archery run: 3 question, 4-6 option labels, 7 counter, 8-10 option marks, 11-13 pointer, 14 timer
cell(13, 3, 10, 180, 220, 44)
for i in range(3):
    cell(13, 4 + i, 8 + 76 * i, 250, 72, 30, False)
    cell(13, 8 + i, 8 + 76 * i, 244, 72, 40, selectable=True)
    cell(13, 11 + i, 8 + 76 * i, 120, 72, 40, False)
cell(13, 7, 170, 12, 60, 24, False)
cell(13, 14, 20, 16, 140, 16, False)
# 14 pause menu: 2-4
for i in range(3):
    cell(14, 2 + i, 60, 90 + 50 * i, 120, 36, selectable=True)
# 15 quiz units: 2-11 in rows of four, 12 the unit's text
for u in range(10):
    cell(15, 2 + u, 24 + 50 * (u % 4), 60 + 50 * (u // 4), 42, 42, selectable=True)
cell(15, 12, 20, 215, 200, 90, False)
# 16 achievements: 4-8 rows
for i in range(5):
    cell(16, 4 + i, 20, 70 + 40 * i, 180, 30, style=0)
# 17 one achievement: 2 title, 3 text, 4 the pet
cell(17, 2, 20, 60, 200, 26, style=0)
cell(17, 3, 20, 92, 200, 64, style=1)
cell(17, 4, 80, 170, 80, 90, False)
# 18 history: 9-13 rows, 14-18 their numbers
for i in range(5):
    cell(18, 9 + i, 54, 70 + 40 * i, 166, 30, style=0)
    cell(18, 14 + i, 20, 70 + 40 * i, 30, 30)
# 19 help, about, more and sound: 3 text (w wrap width, h line pitch), 4, 6, 8 labels, 5 sound
# icons, 9 text panel
cell(19, 3, 30, 96, 180, 22, False)
for i in range(3):
    cell(19, 4 + 2 * i, 60, 90 + 50 * i, 120, 30)
cell(19, 5, 40, 260, 160, 40, False)
cell(19, 9, 20, 70, 180, 220, False)

form = struct.pack('>h', 0) + struct.pack('>h', 20)
for g in range(20):
    cells = [c if c else [0, 0, -1, -1] + [0] * 14 for c in CELLS.get(g, [])]
    form += struct.pack('>h', len(cells)) + b''.join(struct.pack('>18h', *c) for c in cells)
write('uiform.bin', form)

rows, y, width = [], 0, max(w for w, h, c in ui_sizes.values())
ui = Bank()
for a in range(UI_ACTIONS):
    w, h, colour = ui_sizes.get(a, (16, 16, PANEL))
    rows.append((0, y, w, h, colour))
    m = ui.module(0, a)
    finite = 3 if a == 41 else 1
    ui.action([(centred(ui, m, w, h), 4)] * finite)
    y += h
png('uipanel', width, y, (0, 0, 0, 0), rows)
bank_file('uires.bin', [('uipanel', [r[:4] for r in rows])], [ui])

# ---- animation.bin: the pets (banks 1-4 young, 5-8 older, by level), the age choice's intro
# (11), the quiz host (12), pointer (15), walker (18), droppings (20), answer feedback (25) and
# grade (27). Walks move by the first two bytes of their motion record. ----
GROUPS, BANKS = [], [None] * 30


def group(image, rects):
    GROUPS.append((image, rects))
    return len(GROUPS) - 1


WALKS = {1: (3, 0), 18: (3, 0), 13: (-3, 0), 19: (-3, 0), 15: (0, -3), 21: (0, -3), 14: (0, 3), 20: (0, 3)}
for b in range(1, 9):
    size = 36 + 4 * ((b - 1) % 4)
    png('pet%d' % b, size, size + 8, (150 + 10 * b, 110, 70, 255), [(6, 8, size - 12, 8, (60, 40, 30, 255))])
    pet = Bank()
    m = pet.module(group('pet%d' % b, [(0, 0, size, size + 8)]), 0)
    box = (-(size // 2), -(size + 8), size // 2, 0)
    stand = pet.frame([(m, -(size // 2), -(size + 8), 0)], box)
    bob = pet.frame([(m, -(size // 2), -(size + 10), 0)], box)
    turn = pet.frame([(m, -(size // 2), -(size + 8), 4)], box)
    for a in range(22):
        if a in (0, 17):
            pet.action([(stand, 6), (bob, 6)])
        elif a in WALKS:
            pet.action([(stand if WALKS[a][0] >= 0 else turn, 3), (bob, 3)], WALKS[a])
        else:
            pet.action([(stand, 4), (bob, 4), (stand, 4), (bob, 4)])
    BANKS[b] = pet


def plain(bank_id, image, w, h, colour, actions):
    """A bank of one module; actions is a list of step counts (each step 4 frames)."""
    png(image, w, h, colour)
    bank = Bank()
    m = bank.module(group(image, [(0, 0, w, h)]), 0)
    f = centred(bank, m, w, h)
    for steps in actions:
        bank.action([(f, 4)] * steps)
    BANKS[bank_id] = bank


plain(11, 'intro', 60, 60, (250, 220, 120, 255), [8])
plain(12, 'quizhost', 80, 80, (120, 200, 250, 255), [8])
plain(15, 'pointer', 24, 30, (250, 80, 80, 255), [1, 3])
plain(18, 'walker', 30, 30, (230, 230, 255, 255), [2, 4])
plain(20, 'poop', 20, 16, (120, 80, 40, 255), [2])
plain(25, 'feedback', 80, 40, (255, 255, 255, 200), [5, 5, 5])
plain(27, 'grade', 60, 50, (255, 200, 0, 255), [2, 2, 2, 2])
bank_file('animation.bin', GROUPS, BANKS)

# ---- scenes.bin: each scene has the pet as object 0 (class 0, always active, at 120, 200) ----
# An object is 14 shorts: 0 class entry, 2 flags, 3 state, 7 action, 8-9 x, y, 10-13 its box.
PET = [0, 0, 4, 0, 0, 0, 0, 0, 120, 200, 100, 160, 40, 40]
scenes = b''
offsets = []
for scene in range(2):
    offsets.append(len(scenes))
    objects = [PET]
    starts = [0]
    for o in objects:
        starts.append(starts[-1] + 2 * len(o))
    scenes += struct.pack('>hhihh', 0, -1, 0, 0, len(objects)) + b''.join(struct.pack('>i', v) for v in starts)
    scenes += b''.join(struct.pack('>%dh' % len(o), *o) for o in objects) + struct.pack('>b', 0)
offsets.append(len(scenes))
write('scenes.bin', scenes)

# ---- config.bin: scenes, bank and group counts, each scene's banks (below 8: the pet's), the
# object classes (animation bank, class id, draw depth, mode, type) ----
SCENES = [[0], [0]]
CLASSES = [(1, 0, 0, 0, 0)]
config = struct.pack('>b', len(SCENES)) + b''.join(struct.pack('>i', v) for v in offsets)
config += struct.pack('>4h', 0, 0, 0, 0) + struct.pack('>3h', len(BANKS), 0, len(GROUPS))
for banks in SCENES:
    config += shorts(banks)
config += struct.pack('>b', len(CLASSES))
for first, second, kind, mode, typ in CLASSES:
    config += struct.pack('>hhbbb', first, second, kind, mode, typ)
write('config.bin', config)

# ---- help_about.bin, switch.bin ----
HELP = ['游戏帮助|你收养了一只熊宝宝，要照顾它长大。|在房间里用左右键选物品，按确定键使用：洗澡、吃药、学习、玩耍和食物。'
        '|饱食、清洁、心情和学习会慢慢下降，熊宝宝会说出它需要什么，按确定键听它说完。'
        '|学习就是答数学题，答对的题越多，得到的柠檬越多，柠檬够了熊宝宝就会长大一级。'
        '|按0键打开相框，再按0键拍照，照片放在相册里。|左软键看熊宝宝的状态，右软键打开暂停菜单。'
        '|每天可以玩到游戏里的晚上9点，熊宝宝要睡觉了，明天再来吧！']
ABOUT = ['关于本游戏|一款照顾熊宝宝、练习数学的手机游戏。|照顾好熊宝宝，它会一天天长大；'
         '|做对数学题赢取柠檬，解锁更多成就。|祝你玩得开心，学得快乐！']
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
midi('bgm.mid', [67, 65, 64, 62, 60])
midi('over.mid', [72, 67, 64, 60])


def wav(name, hz, ms):
    """A short 8 kHz 8-bit tone."""
    n = 8 * ms
    samples = bytes(int(128 + 60 * math.sin(2 * math.pi * hz * i / 8000)) for i in range(n))
    write(name, b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
          + b'data' + struct.pack('<I', n) + samples)


wav('win.wav', 880, 200)
wav('lose.wav', 220, 300)


# ---- tongbu.bin, danyuan.bin, tiaozhan.bin (subjects 0-2): ten units of 40 questions each,
# "question|option|option|option|answer"; "@" stands for "/" in a fraction ----
def unit_questions(unit, level, rnd):
    """One question of a unit's topic at a level of 0 (easy) to 2 (hard): (text, answer, wrong1, wrong2)."""
    k = level + 1
    if unit == 0:
        d = rnd.randint(2, 9)
        q = rnd.randint(10 * k, 40 * k) if level else rnd.randint(1, 9) * 100 // d * d // 100 * 100 or 100
        n = q * d
        return '%d÷%d=？' % (n, d), q, q + rnd.choice([1, 10, 2]), q - rnd.choice([1, 10, 2])
    if unit == 1:
        h, t, o = rnd.randint(1, 9), rnd.randint(0, 9), rnd.randint(0, 9) if level else 0
        n = (rnd.randint(1, 9) * 1000 if level == 2 else 0) + h * 100 + t * 10 + o
        return '%d里面有几个百？' % n if level == 1 else '%d个百、%d个十和%d个一合起来是？' % (n // 100, t, o), \
            n // 100 if level == 1 else n, n // 10 if level == 1 else n + 90, n // 100 + 1 if level == 1 else n - 90 + 1
    if unit == 2:
        kg, g = rnd.randint(1, 9 * k), rnd.randint(0, 9) * 100
        return '%d千克%s=多少克？' % (kg, '%d克' % g if g else ''), kg * 1000 + g, kg * 100 + g, kg * 1000 + g // 10 + 10
    if unit == 3:
        a, b = rnd.randint(10, 40 * k), rnd.randint(10, 40 * k)
        if rnd.random() < 0.5:
            return '%d+%d=？' % (a, b), a + b, a + b + 10, a + b - 1
        a, b = max(a, b), min(a, b) - 1
        return '%d-%d=？' % (a, b), a - b, a - b + 10, a - b - 2
    if unit == 4:
        h, m = rnd.randint(1, 11), rnd.choice([0, 10, 15, 20, 30, 40, 45, 50])
        if level == 2:
            s, e = rnd.randint(6, 11), rnd.randint(13, 22)
            return '从%d时到%d时经过了几小时？' % (s, e), e - s, e - s + 1, e - s - 1
        word = rnd.choice(['下午', '晚上']) if h > 5 else '下午'
        return '%s%d时%d分用24时计时法是几时几分？' % (word, h, m), '%d:%02d' % (h + 12, m), '%d:%02d' % (h, m), \
            '%d:%02d' % (h + 10, m)
    if unit == 5:
        a, b = rnd.randint(2, 9 * k), rnd.randint(2, 9 * k)
        if rnd.random() < 0.4:
            return '边长%d厘米的正方形周长是多少厘米？' % a, 4 * a, 2 * a, a * a if a * a != 4 * a else a + 4
        return '长%d厘米、宽%d厘米的长方形周长是多少厘米？' % (a, b), 2 * (a + b), a + b, 2 * (a + b) + 2
    if unit == 6:
        a, b = rnd.randint(100, 300 * k), rnd.randint(2, 9)
        return '%d×%d=？' % (a, b), a * b, a * b + 10 * b, a * b - b
    if unit == 7:
        r, w = rnd.randint(1, 9), rnd.randint(1, 9)
        if r == w:
            return '盒里有%d个红球和%d个白球，摸到哪种球的可能性大？' % (r, w), '一样大', '红球', '白球'
        big = '红球' if r > w else '白球'
        return '盒里有%d个红球和%d个白球，摸到哪种球的可能性大？' % (r, w), big, '白球' if big == '红球' else '红球', '一样大'
    if unit == 8:
        n = rnd.randint(3, 12)
        a, b = rnd.randint(1, n - 1), rnd.randint(1, n - 1)
        if level == 0:
            return '把一个蛋糕平均分成%d份，%d份是它的几分之几？' % (n, a), '%d@%d' % (a, n), '%d@%d' % (n, a), '%d@%d' % (a, n + 1)
        if a + b > n:
            a, b = max(a, b), min(a, b)
            return '%d@%d-%d@%d=？' % (a, n, b, n), '%d@%d' % (a - b, n), '%d@%d' % (a - b, 2 * n), '%d@%d' % (a + b, n)
        return '%d@%d+%d@%d=？' % (a, n, b, n), '%d@%d' % (a + b, n), '%d@%d' % (a + b, 2 * n), '%d@%d' % (a + b + 1, n)
    return unit_questions(rnd.randint(0, 8), level, rnd)


def question_file(name, level):
    import random
    sections = []
    for unit in range(10):
        rnd = random.Random(100 * level + unit)
        lines, seen = [], set()
        while len(lines) < 40:
            text, answer, wrong1, wrong2 = unit_questions(unit, level, rnd)
            options = [str(answer), str(wrong1), str(wrong2)]
            if text in seen or len(set(options)) < 3:
                continue
            seen.add(text)
            rnd.shuffle(options)
            lines.append('|'.join([text] + options + [str(answer)]))
        sections.append(struct.pack('>i', len(lines)) + b''.join(utf(line) for line in lines))
    write(name, struct.pack('>i', len(sections)) + b''.join(struct.pack('>i', len(x)) for x in sections) + b''.join(sections))


question_file('tongbu.bin', 0)
question_file('danyuan.bin', 1)
question_file('tiaozhan.bin', 2)
