/*
 * Runs one receive thread per started stream. The thread sends command 4100 to the device's
 * command port at most once a second, decodes each datagram as a JPEG, hands it to the surface
 * view and, while a recording is open, appends its bytes to the file. The loop runs while
 * mStreamThread still points to its thread, so stopStream just clears that field; the loop then
 * ends within one 200 ms receive timeout and sends 4101. The object's lock guards mRecord across
 * the receive thread, takeRecord and stopStream. The handler gets 20 on the first drawn frame.
 */
package com.rennedor.nativelibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.rennedor.config.Apps;
import com.rennedor.images.MySurfaceView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Live picture of the device: asks for frames (4100, repeated every second while it runs), draws
 * each JPEG datagram on the surface, saves photos and Motion-JPEG recordings in the album.
 */
public class StreamSelf {
    private static final String TAG = "StreamSelf";

    public static final String PHOTO_SUFFIX = ".jpg";
    public static final String RECORD_SUFFIX = ".mjpeg";
    /**
     * A recording does not start with less free space than this in the album.
     */
    public static final long MIN_FREE_BYTES = 50L * 1024 * 1024;
    private static final int ASK_INTERVAL = 1000;

    /**
     * 0 until a frame has been decoded.
     */
    public static int mVideoFormat = 0;

    private MySurfaceView mSurfaceView;
    private Handler mHandler;
    private volatile Thread mStreamThread;
    /**
     * Bytes of the last decoded frame, kept for takePhoto; destroy clears it.
     */
    private volatile byte[] mLastFrame;
    /**
     * Width of the last decoded frame, 0 before the first; written by the receive thread and read
     * through getVideoWidth.
     */
    private volatile int mVideoWidth;
    private OutputStream mRecord;

    public StreamSelf(Context context, MySurfaceView surfaceView, Handler handler) {
        mSurfaceView = surfaceView;
        mHandler = handler;
    }

    /**
     * Photos and recordings, in shared storage; made when first needed.
     */
    public static File getAlbumDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Hitai");
        dir.mkdirs();
        return dir;
    }

    public synchronized void startStream() {
        if (mStreamThread != null) {
            return;
        }
        mStreamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        });
        mStreamThread.start();
    }

    private void receive() {
        boolean first = true;
        long lastAsk = 0;
        try (DatagramSocket socket = new DatagramSocket()) {
            // The short timeout lets the loop re-check the stop condition and the ask interval
            // even when no frames come.
            socket.setSoTimeout(200);
            byte[] buf = new byte[65536];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            while (mStreamThread == Thread.currentThread()) {
                if (System.currentTimeMillis() - lastAsk >= ASK_INTERVAL) {
                    lastAsk = System.currentTimeMillis();
                    send(socket, CmdSocket.CMD_STREAM_ON);
                }
                try {
                    // receive shrinks the packet length to the last datagram, so it is reset to
                    // the full buffer each time.
                    packet.setLength(buf.length);
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // A copy, because buf is reused by the next receive while this frame is kept as
                // mLastFrame or written.
                byte[] frame = Arrays.copyOf(buf, packet.getLength());
                Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
                if (bitmap == null) {
                    // A datagram that doesn't decode is dropped: it is neither drawn, kept nor
                    // recorded.
                    continue;
                }
                mLastFrame = frame;
                mVideoWidth = bitmap.getWidth();
                mVideoFormat = 1;
                mSurfaceView.SetBitmap(bitmap);
                synchronized (this) {
                    // Checked under the lock so takeRecord can't close the stream between this
                    // check and the write.
                    if (mRecord != null) {
                        mRecord.write(frame);
                    }
                }
                if (first) {
                    first = false;
                    mHandler.sendEmptyMessage(20);
                }
            }
            send(socket, CmdSocket.CMD_STREAM_OFF);
        } catch (IOException e) {
            Log.e(TAG, "stream: " + e);
        }
    }

    private void send(DatagramSocket socket, int cmd) throws IOException {
        byte[] data = ByteBuffer.allocate(4).putInt(cmd).array();
        socket.send(new DatagramPacket(data, data.length, Apps.cmdSocket.getDeviceAddress(), CmdSocket.PORT));
    }

    /**
     * Stops the frames and ends a running recording.
     */
    public synchronized void stopStream() {
        mStreamThread = null;
        if (mRecord != null) {
            // takeRecord closes the open recording and sends 17; the lock is already held, which
            // Java allows again from the same thread.
            takeRecord();
        }
    }

    public void destroy() {
        stopStream();
        mLastFrame = null;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Saves the last frame as it came; nothing without one.
     */
    public void takePhoto() {
        byte[] frame = mLastFrame;
        if (frame == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(newFile(PHOTO_SUFFIX))) {
            out.write(frame);
        } catch (IOException e) {
            Log.e(TAG, "photo: " + e);
        }
    }

    /**
     * Starts a recording (16), or 18 when the album is short of space; a second call stops it (17).
     */
    public synchronized void takeRecord() {
        try {
            if (mRecord != null) {
                mRecord.close();
                mRecord = null;
                mHandler.sendEmptyMessage(17);
                return;
            }
            // 50 MiB is 52,428,800 bytes; with fewer free, no file is made.
            if (new StatFs(getAlbumDir().getPath()).getAvailableBytes() < MIN_FREE_BYTES) {
                mHandler.sendEmptyMessage(18);
                return;
            }
            mRecord = new BufferedOutputStream(new FileOutputStream(newFile(RECORD_SUFFIX)));
            mHandler.sendEmptyMessage(16);
        } catch (IOException e) {
            mRecord = null;
            Log.e(TAG, "record: " + e);
        }
    }

    private File newFile(String suffix) {
        // Year down to milliseconds with fixed widths, so names sort in time order, which the
        // album list relies on.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(getAlbumDir(), name + suffix);
    }
}
