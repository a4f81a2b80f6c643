"""Draws the stub server's placeholder images (stand-ins for real photos, thumbnails and icons):
plain solid shapes written as small PNG files next to this script. Run: python3 make_images.py"""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))

def circle(x, y, w, h): return (x - w / 2) ** 2 + (y - h / 2) ** 2 < (min(w, h) / 3) ** 2
def square(x, y, w, h): return w / 4 <= x < 3 * w / 4 and h / 4 <= y < 3 * h / 4
def right(x, y, w, h): return w / 4 <= x and abs(y - h / 2) < (3 * w / 4 - x) * 0.6
def left(x, y, w, h): return right(w - 1 - x, y, w, h)

def png(name, w, h, bg, fg, shape):
    rows = b''.join(b'\0' + b''.join(bytes(fg if shape(x, y, w, h) else bg) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    os.makedirs(os.path.dirname(os.path.join(HERE, name)), exist_ok=True)
    with open(os.path.join(HERE, name), 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

png('images/thumbnail.png', 160, 120, (200, 220, 240), (60, 130, 60), circle)
for size, w, h in (('small', 240, 180), ('medium', 500, 375), ('original', 1024, 768)):
    png('photos/%s.png' % size, w, h, (170, 200, 230), (90, 110, 90), square)
for icon, fg, shape in (('rs_start', (40, 160, 40), circle), ('rs_right', (40, 90, 200), right),
                        ('rs_left', (40, 90, 200), left), ('rs_end', (200, 40, 40), square)):
    png('icons/%s.png' % icon, 25, 25, (255, 255, 255), fg, shape)
for weather, fg in (('sunny', (250, 200, 0)), ('cloudy', (150, 150, 160)), ('rain', (40, 90, 200))):
    png('weather/%s.png' % weather, 48, 48, (120, 170, 220), fg, circle)
