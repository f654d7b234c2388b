/*
 * Servlet filter that copies the titleId, workOrderId, parentWorkOrderId and parentId headers of
 * each HTTP request into the context from TitleWorkOrderContextHolder. It does this before passing
 * the request on, so code further down the chain can read those values. Requests that are not HTTP
 * pass through untouched.
 */
package com.mirovio.neptune.common.http.filter;

import com.google.common.annotations.VisibleForTesting;
import com.mirovio.neptune.common.http.TitleWorkOrderContextHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class TitleWorkOrderContextFilter implements Filter {

  private static final Logger LOGGER = Logger.getLogger(TitleWorkOrderContextFilter.class);

  @Override
  public void destroy() {    
    LOGGER.debug("TitleWorkOrderContextFilter destroyed.");
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
      throws IOException, ServletException {

    // Non-HTTP pairs skip the header copy, so the context keeps whatever values it already held.
    if (!isHttpServletRequestAndResponse(servletRequest, servletResponse)) {
      LOGGER.debug("TitleWorkOrderContextFilter skiped because the request or response is not httpServletRequest/Response.");
      filterChain.doFilter(servletRequest, servletResponse);
      return;
    }

    HttpServletRequest request = (HttpServletRequest) servletRequest;
    HttpServletResponse response = (HttpServletResponse) servletResponse;

    // copy request headers into the title/work order context
    TitleWorkOrderContextHolder.getTitleWorkOrderContext().setTitleId(request.getHeader("titleId"));
    // getHeader returns null for an absent header, so each missing header clears its field instead
    // of keeping an earlier value.
    TitleWorkOrderContextHolder.getTitleWorkOrderContext().setWorkOrderId(request.getHeader("workOrderId"));
    TitleWorkOrderContextHolder.getTitleWorkOrderContext().setParentWorkOrderId(request.getHeader("parentWorkOrderId"));
    TitleWorkOrderContextHolder.getTitleWorkOrderContext().setParentId(request.getHeader("parentId"));

    // continue chaining
    filterChain.doFilter(request, response);
  }

  /**
   * Protected and visible for testing, so a test or subclass can change which request types count
   * as HTTP.
   */
  @VisibleForTesting
  protected boolean isHttpServletRequestAndResponse(ServletRequest servletRequest, ServletResponse servletResponse) {
    return servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse;
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    LOGGER.debug("TitleWorkOrderContextFilter inited.");
  }

}
