package com.sdk.mediacodec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the video codec library's decoder and recorder (outside code). The device
 * stand-in's frames each carry a small picture (PNG): a snapshot decodes it with BitmapFactory
 * and saves it as a 24-bit BMP; a recording writes the frames it is given, a video frame stamped
 * with its stream time and audio with the time of writing (microseconds), in libRecorder's
 * container (stubs/native/Recorder.c, the header's type holding the audio sample rate), so that
 * RecorderInterface reads it; the header's picture size is taken from the first video frame and its
 * frame rate, when the recording stops, from the frames' times (as a muxer finishes its file).
 * Paths are read as the native library reads them: up to a NUL.
 */
public class H264Decode {
    private RandomAccessFile record;
    private boolean sized;
    private long firstTime, lastTime;
    private int videoFrames;

    /** Opens file for a recording; false when it cannot be written. */
    public boolean startRecord(String file, int codec, int sampleRate, int channels, int pcmRate, int fps) {
        stopRecord();
        try {
            record = new RandomAccessFile(cString(file), "rw");
            record.setLength(0);
            record.write(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).put("DVRC".getBytes()).putInt(1)
                    .putInt(0).putInt(0).putInt(fps).putInt(sampleRate).array());
            sized = false;
            videoFrames = 0;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void writeVideo(byte[] data, int length, boolean keyFrame, long time) {
        write(data, length, keyFrame ? 1 : 0, 1, time);
    }

    public void writeAudio(byte[] data, int length) {
        write(data, length, 0, 2, System.currentTimeMillis() * 1000);
    }

    private synchronized void write(byte[] data, int length, int key, int kind, long time) {
        if (record == null || data == null) {
            return;
        }
        ByteBuffer head = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        head.put((byte) kind).put((byte) key).putShort((short) 0).putInt(length).putLong(time);
        try {
            if (kind == 1) {
                firstTime = videoFrames++ == 0 ? time : firstTime;
                lastTime = time;
            }
            if (kind == 1 && !sized) {
                BitmapFactory.Options size = new BitmapFactory.Options();
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, length, size);
                record.seek(8);
                record.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(size.outWidth).putInt(size.outHeight).array());
                record.seek(record.length());
                sized = true;
            }
            record.write(head.array());
            record.write(data, 0, length);
        } catch (IOException e) {
            stopRecord();
        }
    }

    public synchronized void stopRecord() {
        if (record != null) {
            try {
                if (videoFrames > 1 && lastTime > firstTime) {
                    record.seek(16);
                    record.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                            .putInt((int) Math.round((videoFrames - 1) * 1e6 / (lastTime - firstTime))).array());
                }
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
