<%@ page contentType="text/plain" import="com.ericsson.neptune.security.NeptunePrincipal, com.ericsson.neptune.security.util.EndpointAuthorizationUtil, java.util.TreeSet, javax.ws.rs.core.Response"
%><%-- the principal the filters left in the request (its user, token and roles) and the container's caller; with
     ?permission=, the answer EndpointAuthorizationUtil gives for that permission; with ?base, the session's REST_BASE_URL --%><%
    NeptunePrincipal principal = (NeptunePrincipal) request.getAttribute("neptune_sso_oauth2_principal");
    if (request.getParameter("permission") != null) {
        response.setStatus(EndpointAuthorizationUtil.authorizePermissionsGET(request, Response.ok(), request.getParameter("permission")).build().getStatus());
    }
%><%= principal.getUserName() %> <%= principal.getToken() %> <%= new TreeSet<String>(principal.getRoles()) %> <%= request.getRemoteUser() %><%= request.getParameter("base") == null ? "" : " " + session.getAttribute("REST_BASE_URL") %>
