/*
 * Caps reads at the readlimit passed to mark, until reset. After mark(n), at most n more bytes can
 * be read or skipped, and then read returns -1 as if the stream had ended. Before any mark, or
 * after reset, calls pass straight through.
 */
package com;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that limits the number of bytes that can be read.
 */
public class LimitedInputStream extends FilterInputStream {
    /**
     * Integer.MIN_VALUE means no limit; any other value is the number of bytes still allowed.
     */
    private int markLimit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns -1 once the limit is used up, otherwise the request cut down to what is left: with 4
     * bytes left, a request for 10 gives 4.
     */
    private long applyLimit(long byteCount) {
        if (markLimit == 0) {
            return -1L;
        } else if (markLimit == Integer.MIN_VALUE || byteCount <= markLimit ) {
            return byteCount;
        } else {
            return markLimit;
        }
    }

    private void updateMarkLimit(long bytesRead) {
        if (markLimit != Integer.MIN_VALUE && bytesRead != -1) {
            markLimit -= bytesRead;
        }
    }

    @Override
    public int available() throws IOException {
        // Never reports more bytes than the limit still allows.
        return markLimit == Integer.MIN_VALUE ? super.available() :
                Math.min(markLimit, super.available());
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        markLimit = readlimit;
    }

    @Override
    public int read() throws IOException {
        int result = -1;
        if (applyLimit(1) != -1) {
            result = super.read();
            updateMarkLimit(1);
        }

        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = -1;
        // After mark(4), this call reads at most 4 bytes and the next call returns -1.
        byteCount = (int) applyLimit(byteCount);
        if (byteCount != -1) {
            result = super.read(buffer, byteOffset, byteCount);
            updateMarkLimit(result);
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long result = 0L;
        byteCount = applyLimit(byteCount);
        if (byteCount != -1) {
            result = super.skip(byteCount);
            updateMarkLimit(result);
        }
        return result;
    }
}
