package com.ericsson.neptune.security.filter.helper;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.util.EncodingUtils;
import com.ericsson.neptune.security.util.HttpURLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Single sign-out of the components. When a user signs in on a component, the component posts its session cookies,
 * with its name and the page's URL, as JSON to Neptune's portal (the /portal/ page on the host of Neptune's web
 * service), which caches them under the user's access token. When the user logs out of Neptune, Neptune calls each
 * component cached under the token at that page with logoutsrc=logoutbutton and the component's cookies, so the
 * component logs the user out too.
 */
public class CookieCacheManager {

	private static final String NEPTUNE_PORTAL_PAGE = "/portal/";
	private static final String LOGOUT_REQUEST = "?logoutsrc=logoutbutton";
	private static final String SESSION_COOKIE = "JSESSIONID";
	private static final String TOKEN = "token", COMPONENT_NAME = "componentName", URL = "url", COOKIES = "cookies";

	/** access token -> component name -> what the component posted */
	private static final Map<String, Map<String, Map<String, Object>>> CACHE = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();

	private final Logger logger = Logger.getLogger(CookieCacheManager.class);
	private final AuthProviderClient providerClient;
	private final boolean isNeptune;
	private final String neptunePortalUrl;
	private final String componentName;

	public CookieCacheManager(AuthProviderClient providerClient, boolean isNeptune, String neptuneWebserviceUrl, String componentName) {
		this.providerClient = providerClient;
		this.isNeptune = isNeptune;
		this.neptunePortalUrl = isNeptune ? null : HttpURLUtil.buildBaseURL(neptuneWebserviceUrl) + NEPTUNE_PORTAL_PAGE;
		this.componentName = componentName;
	}

	/**
	 * On Neptune: caches the cookies a component posted.
	 * 
	 * @return true if the request was such a post
	 */
	public boolean storeCookieInCache(HttpServletRequest request) {
		if (!isNeptune || !"POST".equals(request.getMethod()) || request.getParameterMap().isEmpty()) {
			return false;
		}
		String json = providerClient.readRequest(request);
		if (!json.startsWith("{")) {
			return false;
		}
		try {
			Map<String, Object> component = new ObjectMapper().readValue(json, new TypeReference<HashMap<String, Object>>() {
			});
			CACHE.putIfAbsent((String) component.get(TOKEN), new ConcurrentHashMap<String, Map<String, Object>>());
			CACHE.get(component.get(TOKEN)).put((String) component.get(COMPONENT_NAME), component);
			logger.debug("Cached the cookies of " + component.get(COMPONENT_NAME));
			return true;
		} catch (IOException e) {
			logger.warn("Could not read the cookies of a component", e);
			return false;
		}
	}

	/**
	 * On a component: posts the cookies of the signed-in user's session (its own cookie included) to Neptune.
	 */
	public void sendCookieJsonToNeptune(HttpServletRequest request) {
		if (isNeptune) {
			return;
		}
		HttpSession session = request.getSession();
		NeptunePrincipal principal = (NeptunePrincipal) session.getAttribute("neptune_sso_oauth2_principal");
		Map<String, String> cookies = new HashMap<String, String>();
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				cookies.put(cookie.getName(), cookie.getValue());
			}
		}
		cookies.put(SESSION_COOKIE, session.getId());
		Map<String, Object> component = new HashMap<String, Object>();
		component.put(TOKEN, principal.getToken());
		component.put(COMPONENT_NAME, componentName);
		component.put(URL, request.getRequestURL().toString());
		component.put(COOKIES, cookies);
		try {
			String json = new ObjectMapper().writeValueAsString(component);
			int status = providerClient.sendPostRequest(neptunePortalUrl, EncodingUtils.encodeURL(json, "UTF-8"), null);
			if (status != 200) {
				logger.warn("Neptune answered the cookies of " + componentName + " with status " + status);
			}
		} catch (IOException e) {
			logger.warn("Could not send the cookies of " + componentName + " to Neptune", e);
		}
	}

	/**
	 * On Neptune: logs the user of the token out of the components it signed in to.
	 */
	@SuppressWarnings("unchecked")
	public void sendLogoutRequest(String token, HttpSession session) {
		Map<String, Map<String, Object>> components = CACHE.remove(token);
		if (components == null) {
			return;
		}
		for (Map<String, Object> component : components.values()) {
			List<Cookie> cookies = new ArrayList<Cookie>();
			for (Map.Entry<String, String> cookie : ((Map<String, String>) component.get(COOKIES)).entrySet()) {
				cookies.add(new Cookie(cookie.getKey(), cookie.getValue()));
			}
			int status = providerClient.logoutUser(component.get(URL) + LOGOUT_REQUEST, cookies.toArray(new Cookie[cookies.size()]));
			logger.debug("Logout from " + component.get(COMPONENT_NAME) + " answered with status " + status);
		}
	}
}
