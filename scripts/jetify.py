#!/usr/bin/env python3
"""Build step: points the android.support names in AAR classes built against the old support
library (SmartRefreshLayout's kernel) at their AndroidX classes, by rewriting the class files'
constant-pool strings in place. Usage: jetify.py CLASS_DIR"""
import os, struct, sys

MAP = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
]


def fix(text):
    for old, new in MAP:
        text = text.replace(old, new)
    return text


def rewrite(data):
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    i, pos = 1, 10
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            s = fix(data[pos + 3:pos + 3 + n].decode('utf-8', 'surrogatepass')).encode('utf-8', 'surrogatepass')
            out += bytes([1]) + struct.pack('>H', len(s)) + s
            pos += 3 + n
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[pos:pos + size]
            pos += size
            if tag in (5, 6):
                i += 1
        i += 1
    return bytes(out + data[pos:])


for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if f.endswith('.class'):
            p = os.path.join(root, f)
            data = open(p, 'rb').read()
            if b'android/support/' in data:
                open(p, 'wb').write(rewrite(data))
