// Stand-in for the app's backend, which can't be had: the small plain images it serves for covers and pages.
package com.solmetec.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Solid-colour PNGs written by hand (IHDR, one IDAT, IEND). The colour comes from the image name,
 * the size from its prefix: cover-* 90x120, wide-* 160x90, banner-* 320x120, page-* 100x150,
 * anything else 64x64.
 */
final class Images {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() {
    }

    /** The PNG for an image name such as "cover-10001.png" (any "!suffix" already cut off). */
    static byte[] forName(String name) {
        return CACHE.computeIfAbsent(name, n -> {
            int[] size = sizeFor(n);
            int hash = n.hashCode();
            int rgb = 0x404040 | (hash & 0xBFBFBF);
            return png(size[0], size[1], rgb);
        });
    }

    private static int[] sizeFor(String name) {
        if (name.startsWith("cover-")) {
            return new int[] {90, 120};
        } else if (name.startsWith("wide-")) {
            return new int[] {160, 90};
        } else if (name.startsWith("banner-")) {
            return new int[] {320, 120};
        } else if (name.startsWith("page-")) {
            return new int[] {100, 150};
        }
        return new int[] {64, 64};
    }

    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + 3 * width)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteBuffer header = ByteBuffer.allocate(13);
        header.putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
