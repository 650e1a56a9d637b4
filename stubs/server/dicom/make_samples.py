#!/usr/bin/env python3
"""Makes the sample DICOM studies that the stub server serves and stubs/pacs/start.sh stores in the
PACS (python3 stdlib only; run from anywhere; writes <StudyInstanceUID>/<SeriesInstanceUID>/NNN.dcm beside
this script, the layout the stub server lists; patients and studies as in ../data.json):
  A2001 (P0001): CT of a chest phantom, an axial series (6 slices) and a coronal series (4 slices)
  A2002 (P0001): CT axial series (4 slices) of the same patient with contrast, for the contrast view
  A2003 (P0002): an ultrasound multi-frame clip (10 frames)
  A2004 (P0003): a 12-lead ECG waveform
Images are stored RLE lossless (needs dcmcrle from Debian's dcmtk)."""
import math, os, struct, subprocess

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = "1.2.826.0.1.3680043.8.498"   # UID root of the samples (studies ROOT.10001 ...)
N, SP = 48, 5.0              # 48 x 48 pixels of 5 mm: a 240 mm field
LONG_VR = ("OB", "OW", "OF", "SQ", "UT", "UN")


def enc(tag, vr, value):
    """one element, explicit VR little endian; SQ value = list of items (lists of elements)"""
    g, e = tag
    if vr == "SQ":
        body = b"".join(struct.pack("<HHI", 0xFFFE, 0xE000, 0xFFFFFFFF) + b"".join(enc(*x) for x in sorted(item))
                        + struct.pack("<HHI", 0xFFFE, 0xE00D, 0) for item in value)
        body += struct.pack("<HHI", 0xFFFE, 0xE0DD, 0)
        return struct.pack("<HH2sHI", g, e, b"SQ", 0, 0xFFFFFFFF) + body
    if vr == "US":
        data = b"".join(struct.pack("<H", v) for v in (value if isinstance(value, list) else [value]))
    elif vr == "UL":
        data = struct.pack("<I", value)
    elif vr == "AT":
        data = struct.pack("<HH", *value)
    elif vr in ("OB", "OW"):
        data = value
    else:
        data = str(value).encode("utf-8")
        if len(data) % 2:
            data += b"\0" if vr == "UI" else b" "
    if len(data) % 2:
        data += b"\0"
    if vr in LONG_VR:
        return struct.pack("<HH2sHI", g, e, vr.encode(), 0, len(data)) + data
    return struct.pack("<HH2sH", g, e, vr.encode(), len(data)) + data


def write(path, sop_class, sop_uid, elements):
    meta = b"".join(enc(*x) for x in [((2, 1), "OB", b"\0\1"), ((2, 2), "UI", sop_class), ((2, 3), "UI", sop_uid),
                                      ((2, 0x10), "UI", "1.2.840.10008.1.2.1"), ((2, 0x12), "UI", ROOT + ".0.1"),
                                      ((2, 0x13), "SH", "ERAD_SAMPLES")])
    body = b"".join(enc(*x) for x in sorted(elements))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(b"\0" * 128 + b"DICM" + enc((2, 0), "UL", len(meta)) + meta + body)


def common(study, series, number, sop_class, sop_uid):
    return [((8, 5), "CS", "ISO_IR 192"), ((8, 0x16), "UI", sop_class), ((8, 0x18), "UI", sop_uid),
            ((8, 0x20), "DA", study["StudyDate"]), ((8, 0x30), "TM", "093000"),
            ((8, 0x50), "SH", study["AccessionNumber"]), ((8, 0x60), "CS", series["SeriesModality"]),
            ((8, 0x80), "LO", "示例医院"), ((8, 0x1030), "LO", study["StudyDescription"]),
            ((8, 0x103E), "LO", series["SeriesDescription"]), ((0x10, 0x10), "PN", study["PatientName"]),
            ((0x10, 0x20), "LO", study["PatientID"]), ((0x10, 0x30), "DA", study["PatientBirthDate"]),
            ((0x10, 0x40), "CS", study["PatientSex"]), ((0x20, 0x0D), "UI", study["StudyInstanceUID"]),
            ((0x20, 0x0E), "UI", series["SeriesInstUID"]), ((0x20, 0x10), "SH", "1"),
            ((0x20, 0x11), "IS", series["SeriesNumber"]), ((0x20, 0x13), "IS", str(number))]


def phantom(x, y, z, contrast):
    """HU at a point (mm): a body with two lungs, the spine, the aorta; study 2 adds a lesion"""
    if abs(z) > 100 or (x / 110) ** 2 + (y / 80) ** 2 > 1:
        return -1000
    if (x / 12) ** 2 + ((y - 55) / 12) ** 2 < 1:
        return 700
    if ((x - 20) / 10) ** 2 + ((y - 30) / 10) ** 2 < 1:
        return 300 if contrast else 60
    if contrast and ((x + 45) / 14) ** 2 + ((y - 25) / 14) ** 2 < 1:
        return 120
    f = 1 - abs(z) / 150
    for cx in (-50, 50):
        if ((x - cx) / (35 * f)) ** 2 + ((y + 10) / (45 * f)) ** 2 < 1:
            return -800
    return 40


def ct_series(study, series, planes, contrast):
    """planes: (position of the first pixel, row direction, column direction, slice location)"""
    for i, (pos, row, col, loc) in enumerate(planes):
        uid = "%s.1.%d" % (series["SeriesInstUID"], i + 1)
        pix = bytearray()
        for r in range(N):
            for c in range(N):
                p = [pos[k] + c * SP * row[k] + r * SP * col[k] for k in range(3)]
                pix += struct.pack("<H", phantom(p[0], p[1], p[2], contrast) + 1024)
        el = common(study, series, i + 1, "1.2.840.10008.5.1.4.1.1.2", uid) + [
            ((0x18, 0x50), "DS", "5"), ((0x20, 0x32), "DS", "\\".join("%g" % v for v in pos)),
            ((0x20, 0x37), "DS", "\\".join("%g" % v for v in row + col)), ((0x20, 0x1041), "DS", "%g" % loc),
            ((0x28, 2), "US", 1), ((0x28, 4), "CS", "MONOCHROME2"), ((0x28, 0x10), "US", N), ((0x28, 0x11), "US", N),
            ((0x28, 0x30), "DS", "%g\\%g" % (SP, SP)), ((0x28, 0x100), "US", 16), ((0x28, 0x101), "US", 12),
            ((0x28, 0x102), "US", 11), ((0x28, 0x103), "US", 0), ((0x28, 0x1050), "DS", "40"),
            ((0x28, 0x1051), "DS", "400"), ((0x28, 0x1052), "DS", "-1024"), ((0x28, 0x1053), "DS", "1"),
            ((0x7FE0, 0x10), "OW", bytes(pix))]
        save(study, series, i + 1, "1.2.840.10008.5.1.4.1.1.2", uid, el)


def save(study, series, number, sop_class, uid, el):
    path = os.path.join(HERE, "%s/%s/%03d.dcm" % (study["StudyInstanceUID"], series["SeriesInstUID"], number))
    write(path, sop_class, uid, el)
    if any(tag == (0x7FE0, 0x10) for tag, vr, v in el):   # images: RLE lossless (DCMTK's dcmcrle), a third of the size
        os.rename(path, path + ".raw")
        subprocess.run(["dcmcrle", path + ".raw", path], check=True)
        os.remove(path + ".raw")


def clip(study, series, frames=10):
    cls, uid = "1.2.840.10008.5.1.4.1.1.3.1", series["SeriesInstUID"] + ".1.1"
    pix = bytearray()
    for f in range(frames):
        a = 2 * math.pi * f / frames
        cx, cy = 24 + 12 * math.cos(a), 24 + 12 * math.sin(a)
        for r in range(N):
            for c in range(N):
                d = math.hypot(c - cx, r - cy)
                pix.append(230 if d < 6 else 40 + r // 2)
    el = common(study, series, 1, cls, uid) + [
        ((0x18, 0x1063), "DS", "100"), ((0x28, 2), "US", 1), ((0x28, 4), "CS", "MONOCHROME2"),
        ((0x28, 8), "IS", str(frames)), ((0x28, 9), "AT", (0x18, 0x1063)), ((0x28, 0x10), "US", N),
        ((0x28, 0x11), "US", N), ((0x28, 0x100), "US", 8), ((0x28, 0x101), "US", 8), ((0x28, 0x102), "US", 7),
        ((0x28, 0x103), "US", 0), ((0x7FE0, 0x10), "OB", bytes(pix))]
    save(study, series, 1, cls, uid, el)


def ecg(study, series, rate=250, samples=750):
    """12 leads, 3 s at 250 Hz, 72 beats a minute, in microvolts"""
    cls, uid = "1.2.840.10008.5.1.4.1.1.9.1.1", series["SeriesInstUID"] + ".1.1"
    leads = ["I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"]
    gain = [0.6, 1.0, 0.4, -0.8, 0.3, 0.7, -0.5, 0.4, 0.8, 1.2, 1.0, 0.8]
    wave = lambda t: (150 * math.exp(-((t - 0.20) / 0.025) ** 2) - 100 * math.exp(-((t - 0.33) / 0.008) ** 2)
                      + 1100 * math.exp(-((t - 0.36) / 0.010) ** 2) - 250 * math.exp(-((t - 0.39) / 0.010) ** 2)
                      + 300 * math.exp(-((t - 0.60) / 0.045) ** 2))
    data = bytearray()
    for s in range(samples):
        t = (s / rate) % (60 / 72)
        for g in gain:
            data += struct.pack("<h", int(round(g * wave(t))))
    chans = [[((0x3A, 0x203), "SH", name),
              ((0x3A, 0x208), "SQ", [[((8, 0x100), "SH", "5.6.3-9-%d" % (i + 1)), ((8, 0x102), "SH", "SCPECG"),
                                      ((8, 0x104), "LO", "Lead " + name)]]),
              ((0x3A, 0x210), "DS", "1"), ((0x3A, 0x211), "SQ", [[((8, 0x100), "SH", "uV"), ((8, 0x102), "SH", "UCUM"),
                                                                   ((8, 0x104), "LO", "microvolt")]]),
              ((0x3A, 0x212), "DS", "1"), ((0x3A, 0x213), "DS", "0"), ((0x3A, 0x214), "DS", "0"),
              ((0x3A, 0x21A), "US", 16)] for i, name in enumerate(leads)]
    el = common(study, series, 1, cls, uid) + [((0x5400, 0x100), "SQ", [[
        ((0x3A, 4), "CS", "ORIGINAL"), ((0x3A, 5), "US", len(leads)), ((0x3A, 0x10), "UL", samples),
        ((0x3A, 0x1A), "DS", str(rate)), ((0x3A, 0x20), "SH", "RHYTHM"), ((0x3A, 0x200), "SQ", chans),
        ((0x5400, 0x1004), "US", 16), ((0x5400, 0x1006), "CS", "SS"), ((0x5400, 0x1010), "OW", bytes(data))]])]
    save(study, series, 1, cls, uid, el)


STUDIES = [  # number, patient ID, name, sex, birth date, accession number, study date, description, series
    (10001, "P0001", "张三", "M", "19700305", "A2001", "20261210", "胸部CT平扫", ["axial", "coronal"]),
    (10002, "P0001", "张三", "M", "19700305", "A2002", "20261209", "胸部CT增强", ["axial"]),
    (10003, "P0002", "李四", "F", "19920611", "A2003", "20261208", "腹部彩超", ["clip"]),
    (10004, "P0003", "王五", "M", "19590120", "A2004", "20261207", "常规心电图", ["ecg"])]
KINDS = {"axial": ("CT", "轴位"), "coronal": ("CT", "冠状位"), "clip": ("US", "超声动态"), "ecg": ("ECG", "十二导联心电图")}


def main():
    h = (N - 1) * SP / 2
    for n, pid, name, sex, birth, acc, date, desc, kinds in STUDIES:
        study = {"PatientID": pid, "PatientName": name, "PatientSex": sex, "PatientBirthDate": birth,
                 "AccessionNumber": acc, "StudyInstanceUID": "%s.%d" % (ROOT, n), "StudyDate": date,
                 "StudyDescription": desc}
        for k, kind in enumerate(kinds):
            series = {"SeriesInstUID": "%s.%d.%d" % (ROOT, n, k + 1), "SeriesNumber": str(k + 1),
                      "SeriesModality": KINDS[kind][0], "SeriesDescription": KINDS[kind][1]}
            if kind == "axial":
                zs = [0, 10, 20, 30, 40, 50] if n == 10001 else [10, 20, 30, 40]
                ct_series(study, series, [([-h, -h, z], [1, 0, 0], [0, 1, 0], z) for z in zs], n == 10002)
            elif kind == "coronal":
                ct_series(study, series, [([-h, y, h], [1, 0, 0], [0, 0, -1], y) for y in (-40, -20, 0, 20)], False)
            elif kind == "clip":
                clip(study, series)
            else:
                ecg(study, series)


if __name__ == "__main__":
    main()
