/*
 * Wraps another stream and counts the bytes that pass through reads, keeping per-instance totals
 * and process-wide static totals. Every positive read count is reported to an optional per-stream
 * listener with direction 5 and to a static global listener with direction 7.
 */
package com.netease.http.stream;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {

    protected InputStream input;
    /**
     * A zero-length array used only as the monitor guarding the static byte totals shared by all
     * instances.
     */
    private static Object[] lock = new Object[0];
    private static int instanceCount = 0;
    private static int sessionBytes = 0;
    private static long totalBytesRead = 0;

    private int bytesRead;
    private int totalRead;
    private long startTime;

    private ProgressListener listener;
    private static ProgressListener globalListener;


    public CountingInputStream(InputStream in) {
        if (in == null)
            throw new IllegalArgumentException("in is null");

        input = in;

        startTime = System.currentTimeMillis();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }


    @Override
    public int read() throws IOException {
        int result = input.read();
        if (result > -1)
            addBytes(1);
        return result;
    }

    @Override
    public int available() throws IOException {
        return input.available();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int result = input.read(buffer, offset, length);

        // The raw result goes in even when it is -1 at end of stream or 0, because addBytes
        // ignores anything that is not positive.
        addBytes(result);
        return result;
    }

    /**
     * Closes the wrapped stream once and drops the reference, so a second close does nothing;
     * IOExceptions are swallowed.
     */
    @Override
    public void close() {
        if (input != null) {
            try {
                input.close();
                super.close();
            } catch (IOException e) {
            }

            input = null;
        }
    }

    /**
     * Instance counters are guarded by this and static ones by lock, so the two updates are not
     * one atomic step, and listeners are called outside both locks. Example: a 512-byte read adds
     * 512 to all four counters and calls onBytes with 512.
     */
    private void addBytes(int bytes) {
        if (bytes > 0) {
            synchronized (this) {
                totalRead += bytes;
                bytesRead += bytes;
            }
            synchronized (lock) {
                totalBytesRead += bytes;
                sessionBytes += bytes;
            }

            if (listener != null)
                listener.onBytes((byte) 5, bytes);

            if (globalListener != null)
                globalListener.onBytes((byte) 7, bytes);
        }
    }
}
