package com.ericsson.neptune.http.servlet;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Proxy;

import javax.servlet.ServletRequest;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ResettableServletRequestWrapperTest
{
    @Test
    public void givesTheSameBodyAgainAfterReset() throws Exception
    {
        ServletRequest request = (ServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletRequest.class },
                (proxy, method, args) -> "getReader".equals(method.getName()) ? new BufferedReader(new StringReader("{\"a\":1}")) : null);
        ResettableServletRequestWrapper wrapper = new ResettableServletRequestWrapper(request);

        assertEquals("{\"a\":1}", IOUtils.toString(wrapper.getInputStream(), "UTF-8"));
        wrapper.resetInputStream();
        assertEquals("{\"a\":1}", IOUtils.toString(wrapper.getReader()));
    }
}
