// Stand-in for the org.prinevik platform: the HTTP request and response that the current thread serves.
package org.prinevik.workflow.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowUtil {

    private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<>();
    private static final ThreadLocal<HttpServletResponse> currentResponse = new ThreadLocal<>();

    /** Set by the servlet host for each request that it serves. */
    public static void setCurrentRequest(HttpServletRequest request, HttpServletResponse response) {
        currentRequest.set(request);
        currentResponse.set(response);
    }

    public static HttpServletRequest getHttpServletRequest() {
        return currentRequest.get();
    }

    public static HttpServletResponse getHttpServletResponse() {
        return currentResponse.get();
    }
}
