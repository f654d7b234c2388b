/*
 * Checks that ResettableServletRequestWrapper lets a request body be read twice: first as bytes,
 * then, after resetInputStream, through the reader. The wrapped request is a dynamic proxy of
 * ServletRequest that answers getReader, getInputStream and getCharacterEncoding from a fixed byte
 * array and gives null for every other method.
 */
package com.ericsson.neptune.http.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ResettableServletRequestWrapperTest
{
    /** A request with this body, in this character encoding (ISO-8859-1 when null) as its reader reads it. */
    private ServletRequest request(byte[] body, String encoding)
    {
        // Each call builds new streams over the same bytes, so the proxy itself can be read more
        // than once.
        return (ServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletRequest.class }, (proxy, method, args) -> {
            switch (method.getName())
            {
            case "getReader":
                // A null encoding is read as ISO-8859-1, the servlet default when a request names
                // no charset.
                return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), encoding == null ? "ISO-8859-1" : encoding));
            case "getInputStream":
                ByteArrayInputStream in = new ByteArrayInputStream(body);
                return new ServletInputStream()
                {
                    public int read() { return in.read(); }
                    // isFinished reports the end once no bytes remain, and isReady is always true
                    // because the bytes are in memory.
                    public boolean isFinished() { return in.available() == 0; }
                    public boolean isReady() { return true; }
                    public void setReadListener(ReadListener listener) { }
                };
            case "getCharacterEncoding":
                return encoding;
            default:
                return null;
            }
        });
    }

    @Test
    public void givesTheSameBodyAgainAfterReset() throws Exception
    {
        // The UTF-8 body here is plain ASCII, so reading it under the ISO-8859-1 fallback gives
        // the same text.
        ResettableServletRequestWrapper wrapper = new ResettableServletRequestWrapper(request("{\"a\":1}".getBytes(StandardCharsets.UTF_8), null));

        assertEquals("{\"a\":1}", IOUtils.toString(wrapper.getInputStream(), "UTF-8"));
        wrapper.resetInputStream();
        assertEquals("{\"a\":1}", IOUtils.toString(wrapper.getReader()));
    }

    @Test
    public void keepsTheBytesOfABodyInAnotherCharset() throws Exception
    {
        // In ISO-8859-1, é is the single byte 0xE9, which is not valid UTF-8 on its own, so these
        // checks fail if the wrapper decodes or re-encodes the body with any charset other than
        // the request's.
        byte[] body = "name=café".getBytes(StandardCharsets.ISO_8859_1);
        ResettableServletRequestWrapper wrapper = new ResettableServletRequestWrapper(request(body, "ISO-8859-1"));

        assertArrayEquals(body, IOUtils.toByteArray(wrapper.getInputStream()));
        wrapper.resetInputStream();
        // The reader is expected to use the request's ISO-8859-1 encoding and give back é.
        assertEquals("name=café", IOUtils.toString(wrapper.getReader()));
    }
}
