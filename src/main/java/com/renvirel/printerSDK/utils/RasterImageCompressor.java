/*
 * Turns a thresholded image into printer raster commands in three encodings and chooses among
 * them. extractMonoRows packs a Bitmap into per-row byte arrays, and compress always builds the GS
 * v 0 command and builds the run-length and JBIG forms for the other modes. All builders read the
 * same rows, and every row must have the length of rows[0].
 */
package com.renvirel.printerSDK.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to printer raster command builders (GS v 0, line-RLE, JBIG via native).
 */
public final class RasterImageCompressor {
    private static final String TAG = "RasterImageCompressor";

    /**
     * compress compares the mode against these values only; any other number takes the AUTO path.
     */
    public static final int MODE_GS_V0 = 0;
    public static final int MODE_LINE_RLE = 1;
    public static final int MODE_JBIG = 2;
    /** Picks the smaller of GS v 0 and JBIG; line-RLE is not considered. */
    public static final int MODE_AUTO = 3;

    /**
     * Header bytes that open every per-line command; a two-byte little-endian payload length
     * follows them.
     */
    private static final byte CMD_LINE_PREFIX_0 = 0x1F;
    private static final byte CMD_LINE_PREFIX_1 = 0x28;
    private static final byte CMD_LINE_PREFIX_2 = 0x50;

    private static final byte CMD_JBIG_PREFIX_0 = 0x1F;
    private static final byte CMD_JBIG_PREFIX_1 = 0x28;
    private static final byte CMD_JBIG_PREFIX_2 = 0x4A;
    /** Max rows per JBIG command (height is sent as a single byte). */
    private static final int JBIG_MAX_STRIPE_HEIGHT = 255;

    private RasterImageCompressor() {}

    /**
     * Row-packed bits; each row is bytesPerLine long, bit 1 = black.
     */
    public static byte[][] extractMonoRows(Bitmap processedBitmap, int threshold) {
        int width = processedBitmap.getWidth();
        int height = processedBitmap.getHeight();
        // Rounds up to whole bytes: width 100 gives 13 bytes, and the last byte holds 4 pixels
        // plus 4 padding bits that stay 0, which prints as white.
        int bytesPerLine = (width + 7) / 8;
        byte[][] rows = new byte[height][bytesPerLine];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col += 8) {
                byte rowValue = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if (col + bit < width) {
                        // Alpha is ignored, so a fully transparent pixel whose colour channels are
                        // 0 counts as black.
                        int pixel = processedBitmap.getPixel(col + bit, row);
                        int gray = (int) (0.299 * Color.red(pixel)
                                + 0.587 * Color.green(pixel)
                                + 0.114 * Color.blue(pixel));
                        if (gray < threshold) {
                            // The leftmost pixel of each group goes in the most significant bit: a
                            // black pixel at col + 0 sets 0x80, and one at col + 7 sets 0x01.
                            rowValue |= (1 << (7 - bit));
                        }
                    }
                }
                rows[row][col / 8] = rowValue;
            }
        }
        return rows;
    }

    public static byte[] flattenRows(byte[][] rows) {
        // Needs at least one row, and takes every row to be as long as the first; the rows are
        // laid end to end.
        int bytesPerLine = rows[0].length;
        byte[] flat = new byte[rows.length * bytesPerLine];
        for (int row = 0; row < rows.length; row++) {
            System.arraycopy(rows[row], 0, flat, row * bytesPerLine, bytesPerLine);
        }
        return flat;
    }

    public static byte[] buildGsV0(byte[][] rows, int height) {
        int bytesPerLine = rows[0].length;
        // Eight header bytes, then the raw rows: 48 bytes per row over 100 rows gives 4808 bytes.
        byte[] command = new byte[8 + bytesPerLine * height];
        int p = 0;
        // GS v 0 with mode byte 0, then the width in bytes and the height in rows, each as two
        // little-endian bytes, so both must stay below 65536.
        command[p++] = 0x1D;
        command[p++] = 0x76;
        command[p++] = 0x30;
        command[p++] = 0;
        command[p++] = (byte) (bytesPerLine & 0xFF);
        command[p++] = (byte) ((bytesPerLine >> 8) & 0xFF);
        command[p++] = (byte) (height & 0xFF);
        command[p++] = (byte) ((height >> 8) & 0xFF);
        for (int row = 0; row < height; row++) {
            System.arraycopy(rows[row], 0, command, p, bytesPerLine);
            p += bytesPerLine;
        }
        return command;
    }

    public static byte[] buildLineRle(byte[][] rows, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(height * 16);
        for (int y = 0; y < height; y++) {
            byte[] lineCmd = buildSingleLineCommand(rows[y]);
            if (lineCmd != null) {
                out.write(lineCmd, 0, lineCmd.length);
            }
        }
        return out.toByteArray();
    }

    private static byte[] buildSingleLineCommand(byte[] raw) {
        byte[] payload = compressLinePayload(raw);
        if (payload == null) {
            return null;
        }

        byte[] command = new byte[5 + payload.length];
        command[0] = CMD_LINE_PREFIX_0;
        command[1] = CMD_LINE_PREFIX_1;
        command[2] = CMD_LINE_PREFIX_2;
        command[3] = (byte) (payload.length & 0xFF);
        command[4] = (byte) ((payload.length >> 8) & 0xFF);
        System.arraycopy(payload, 0, command, 5, payload.length);
        return command;
    }

    /**
     * Encodes a line as (count, value) pairs; falls back to a 0 marker plus the raw bytes
     * when RLE is not smaller.
     */
    static byte[] compressLinePayload(byte[] raw) {
        // Each run is written as a count from 1 to 255 followed by the byte value. A count is
        // never 0, so a leading 0 can mark raw data below.
        ByteArrayOutputStream rle = new ByteArrayOutputStream(raw.length * 2);
        int idx = 0;
        while (idx < raw.length) {
            byte value = raw[idx];
            int runLength = 1;
            while (idx + runLength < raw.length
                    && raw[idx + runLength] == value
                    && runLength < 255) {
                runLength++;
            }
            rle.write(runLength);
            rle.write(value);
            idx += runLength;
        }

        byte[] rleBytes = rle.toByteArray();
        // If RLE saves nothing, the payload is a 0 marker plus the raw row. Three different bytes
        // would cost 6 bytes as runs but only 4 this way, while a blank 48-byte row packs to just
        // (48, 0).
        if (rleBytes.length >= raw.length + 1) {
            byte[] rawPayload = new byte[raw.length + 1];
            rawPayload[0] = 0;
            System.arraycopy(raw, 0, rawPayload, 1, raw.length);
            return rawPayload;
        }
        return rleBytes;
    }

    /** JBIG split into stripes of at most 255 rows per command. */
    public static byte[] buildJbig(byte[][] rows, int width, int height) {
        // Without the native encoder the JBIG form is null, and compress then keeps GS v 0.
        if (!JbigNative.isAvailable()) {
            return null;
        }
        int bytesPerLine = rows[0].length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stripes are cut every 255 rows: a 600-row image gives stripes of 255, 255 and 90 rows,
        // each sent as its own command. If one stripe fails, the whole JBIG result is discarded.
        for (int stripeY = 0; stripeY < height; stripeY += JBIG_MAX_STRIPE_HEIGHT) {
            int stripeH = Math.min(JBIG_MAX_STRIPE_HEIGHT, height - stripeY);
            byte[][] stripe = new byte[stripeH][];
            System.arraycopy(rows, stripeY, stripe, 0, stripeH);
            byte[] raster = flattenRows(stripe);
            byte[] jbigPayload = JbigNative.encodeSafe(raster, width, stripeH, bytesPerLine);
            if (jbigPayload == null) {
                return null;
            }
            byte[] stripeCommand = buildJbigStripeCommand(width, stripeH, jbigPayload);
            out.write(stripeCommand, 0, stripeCommand.length);
        }
        return out.toByteArray();
    }

    private static byte[] buildJbigStripeCommand(int width, int heightDots, byte[] jbigPayload) {
        // The length field counts the two width bytes and the one height byte plus the data,
        // giving 8 + data length bytes in all. The 255-row stripes keep the height within one
        // byte.
        int payloadLength = 3 + jbigPayload.length;
        byte[] command = new byte[8 + jbigPayload.length];
        int p = 0;
        command[p++] = CMD_JBIG_PREFIX_0;
        command[p++] = CMD_JBIG_PREFIX_1;
        command[p++] = CMD_JBIG_PREFIX_2;
        command[p++] = (byte) (payloadLength & 0xFF);
        command[p++] = (byte) ((payloadLength >> 8) & 0xFF);
        command[p++] = (byte) (width & 0xFF);
        command[p++] = (byte) ((width >> 8) & 0xFF);
        command[p++] = (byte) (heightDots & 0xFF);
        System.arraycopy(jbigPayload, 0, command, p, jbigPayload.length);
        return command;
    }

    public static byte[] compress(byte[][] rows, int width, int height, int mode) {
        // GS v 0 is always built first because every mode falls back to it.
        byte[] gsV0 = buildGsV0(rows, height);
        if (mode == MODE_GS_V0) {
            return gsV0;
        }

        byte[] lineRle = buildLineRle(rows, height);
        byte[] jbig = buildJbig(rows, width, height);

        if (mode == MODE_LINE_RLE) {
            return pickSmaller(gsV0, lineRle, "LINE_RLE");
        }
        if (mode == MODE_JBIG) {
            return pickSmaller(gsV0, jbig, "JBIG");
        }

        byte[] best = gsV0;
        String chosen = "GS_V0";
        if (jbig != null && jbig.length < best.length) {
            best = jbig;
            chosen = "JBIG";
        }
        Log.d(TAG, String.format("AUTO compression: %s (%d bytes), gs=%d, jbig=%d (rle=%d ignored in AUTO)",
                chosen, best.length, gsV0.length, jbig == null ? -1 : jbig.length,
                lineRle == null ? -1 : lineRle.length));
        return best;
    }

    private static byte[] pickSmaller(byte[] gsV0, byte[] candidate, String name) {
        // Only a strictly shorter candidate wins; on a tie or a null candidate, GS v 0 is
        // returned.
        if (candidate != null && candidate.length < gsV0.length) {
            Log.d(TAG, name + " chosen: " + candidate.length + " < " + gsV0.length);
            return candidate;
        }
        Log.d(TAG, name + " skipped, fallback GS v 0: " + gsV0.length);
        return gsV0;
    }
}
