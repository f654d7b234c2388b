package com.ericsson.neptune.http.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * Buffers the request body once so it can be read again: after resetInputStream, getInputStream
 * and getReader start again from the first byte.
 */
public class ResettableServletRequestWrapper extends ServletRequestWrapper {

    private byte[] copyOfData;
    private ResettableInputStreamDelegate servletStreamDelegate;
    private ServletRequest copyOfRequest;

    /**
     * @param request the ServletRequest to be wrapped
     */
    public ResettableServletRequestWrapper(ServletRequest request) {
        super(request);
        copyOfRequest = request;
        resetInputStream();
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        if(copyOfData == null) {
            // The wrapped request's stream is used only on the first call. Later calls and resets
            // reuse copyOfData, the body's bytes as they came.
            copyOfData = IOUtils.toByteArray(copyOfRequest.getInputStream());
            servletStreamDelegate.setInputStream(new ByteArrayInputStream(copyOfData));
        }
        return servletStreamDelegate;
    }

    @Override
    public BufferedReader getReader() throws IOException {
        if(copyOfData == null) {
            copyOfData = IOUtils.toByteArray(copyOfRequest.getInputStream());
            servletStreamDelegate.setInputStream(new ByteArrayInputStream(copyOfData));
        }

        // Every reader wraps the same delegate, so readers and the stream share one read position.
        // The body is read in the request's character encoding, ISO-8859-1 when it names none, as the wrapped reader would.
        String encoding = copyOfRequest.getCharacterEncoding();
        return new BufferedReader(new InputStreamReader(servletStreamDelegate, encoding == null ? "ISO-8859-1" : encoding));

    }

    /**
     * Before the body is first read, the delegate has no stream yet. The first getInputStream or
     * getReader call fills it in.
     */
    public void resetInputStream() {
        if (copyOfData == null) {
            servletStreamDelegate = new ResettableInputStreamDelegate();
        } else {
            servletStreamDelegate = new ResettableInputStreamDelegate(new ByteArrayInputStream(copyOfData));
        }
    }

    private class ResettableInputStreamDelegate extends ServletInputStream {

        private InputStream inputStream;

        public ResettableInputStreamDelegate(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public ResettableInputStreamDelegate() {
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public int read() throws IOException {
            return inputStream.read();
        }

        @Override
        public boolean isFinished() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isReady() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setReadListener(ReadListener readListener) {
            throw new UnsupportedOperationException();
        }

    }
}
