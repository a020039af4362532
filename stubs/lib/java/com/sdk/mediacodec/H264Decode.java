package com.sdk.mediacodec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the video codec library's decoder and recorder (outside code). The device
 * stand-in's frames each carry a small picture (PNG): a snapshot decodes it with BitmapFactory
 * and saves it as a 24-bit BMP; a recording writes the frames it is given, each as a 16-byte
 * record (int 0x52464D56 "VMFR", int length, int 1 for a key frame else 0, int 0) and its data,
 * audio as the same record with kind 2. Paths are read as the native library reads them: up to a
 * NUL.
 */
public class H264Decode {
    private static final int FRAME_MAGIC = 0x52464D56;
    private OutputStream record;

    /** Opens file for a recording; false when it cannot be written. */
    public boolean startRecord(String file, int codec, int sampleRate, int channels, int pcmRate, int fps) {
        stopRecord();
        try {
            record = new FileOutputStream(cString(file));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void writeVideo(byte[] data, int length, boolean keyFrame) {
        write(data, length, keyFrame ? 1 : 0);
    }

    public void writeAudio(byte[] data, int length) {
        write(data, length, 2);
    }

    private synchronized void write(byte[] data, int length, int kind) {
        if (record == null || data == null) {
            return;
        }
        ByteBuffer head = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(FRAME_MAGIC).putInt(length).putInt(kind).putInt(0);
        try {
            record.write(head.array());
            record.write(data, 0, length);
            record.flush();
        } catch (IOException e) {
            stopRecord();
        }
    }

    public synchronized void stopRecord() {
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                // the file stays as written
            }
            record = null;
        }
    }

    /** Prepares the snapshot decoder; the stand-in's pictures need nothing. */
    public void init(int codecType, int width, int height, Context context) {
    }

    /** Decodes the frame's picture and saves it as a BMP at path: 0, or -1 when it fails. */
    public int saveSnapshot(byte[] data, int length, int width, int height, String path) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        return bitmap != null && saveBmp(bitmap, path) ? 0 : -1;
    }

    public void release() {
        stopRecord();
    }

    /** Writes bitmap to path (read up to a NUL) as an uncompressed 24-bit BMP. */
    public static boolean saveBmp(Bitmap bitmap, String path) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowSize = (w * 3 + 3) / 4 * 4;
        ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * h).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
        bmp.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(rowSize * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] row = new int[w];
        for (int y = h - 1; y >= 0; y--) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            int start = bmp.position();
            for (int x = 0; x < w; x++) {
                bmp.put((byte) row[x]).put((byte) (row[x] >> 8)).put((byte) (row[x] >> 16));
            }
            bmp.position(start + rowSize);
        }
        try (FileOutputStream out = new FileOutputStream(cString(path))) {
            out.write(bmp.array());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String cString(String path) {
        int nul = path.indexOf('\0');
        return nul < 0 ? path : path.substring(0, nul);
    }
}
