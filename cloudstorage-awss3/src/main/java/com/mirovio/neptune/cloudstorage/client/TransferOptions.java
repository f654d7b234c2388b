/*
 * Carries the block size, concurrency limit and content length for one transfer. Block size and
 * concurrency can be changed after construction, but content length is fixed once built.
 */
package com.mirovio.neptune.cloudstorage.client;

public class TransferOptions {
    private long blockSizeInByte;
    private int maxConcurrentTransfer;
    /**
     * There is no setter, so the content length is fixed by the constructor. The three-argument
     * one overwrites this 0; the two-argument one keeps it.
     */
    private long contentLength = 0;

    public TransferOptions(long blockSizeInByte, int maxConcurrentTransfer) {
        this.blockSizeInByte = blockSizeInByte;
        this.maxConcurrentTransfer = maxConcurrentTransfer;
    }

    /**
     * The composite client builds this with (0, 0, size), so for its copies only the content
     * length is set.
     */
    public TransferOptions(long blockSizeInByte, int maxConcurrentTransfer, long contentLength) {
        this.blockSizeInByte = blockSizeInByte;
        this.maxConcurrentTransfer = maxConcurrentTransfer;
        this.contentLength = contentLength;
    }

    public long getBlockSizeInByte() {
        return blockSizeInByte;
    }

    public int getMaxConcurrentTransfer() {
        return maxConcurrentTransfer;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setBlockSizeInByte(long blockSizeInByte) {
        this.blockSizeInByte = blockSizeInByte;
    }

    public void setMaxConcurrentTransfer(int maxConcurrentTransfer) {
        this.maxConcurrentTransfer = maxConcurrentTransfer;
    }
}
