<%@ page contentType="text/plain" import="com.ericsson.neptune.rest.authorization.NeptuneSSOPrincipal"
%><%-- the user of the principal the filter left in the request --%><%= ((NeptuneSSOPrincipal) request.getAttribute("neptune_sso_oauth2_principal")).getUserName() %>
