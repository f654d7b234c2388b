package com.sysavio.neptune.util;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This class is a convenience class for communicating with the OAuth provider login system.
 */
public class OAuthHandler {

    private static String url = "http://localhost"; // OAuth Provider IP address;
    private static String username = "admin"; // OAuth Provider Username
    private static String password = "admin"; // OAuth Provider Password
    private static String loginPage = ""; // OAuth Provider login page
    private static String charset = "UTF-8";
    private static String loginAction =  "";
    private static String loginForm = "";
    private static boolean loggedIn = false;
    private static String accessToken = null;
    private static CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * This method simply initializes the instance variables so that this class can execute properly.
     * 
     * @param url - IP or URL of the OAuth provider
     * @param username - Username for the OAuth provider
     * @param password - Password for the username
     * @param loginPage - The name of the login page for the OAuth provider login screen
     */
    public static void initialize(String url, String username, String password, String loginPage) throws UnsupportedEncodingException {
        
        OAuthHandler.url = url;
        OAuthHandler.username = username;
        OAuthHandler.password = password;
        OAuthHandler.loginPage = loginPage;
        loginAction = "login.do";
        loginForm = "j_username=" + URLEncoder.encode(OAuthHandler.username, charset) + "&" + 
                      "j_password=" +  URLEncoder.encode(OAuthHandler.password, charset) + "&" +
                      "login=" + URLEncoder.encode("Log In", charset);

    }
    
    /**
     * This method logs the user into the OAuth provider and returns the cookie holding the authentication data.
     * 
     * @return CookieHandler - The cookie handler with the authentication data
     * @throws Exception
     */
    public static CookieHandler login() throws Exception {
        
        CookieHandler oldHandler = CookieHandler.getDefault();
        
        try {
            CookieHandler.setDefault( manager );
            manager.getCookieStore().removeAll();
            
            // first go to the initial provider login.jsp page to Initiate the request then follow the forward to the login page
            String method = "GET";
            HttpURLConnection originalRequestConnection = getSSLconnection(url, method, loginPage);
            originalRequestConnection.connect();
            String redirectLocation = "";
            while( originalRequestConnection.getResponseCode() / 100 == 3) {
                
                redirectLocation = originalRequestConnection.getHeaderField("Location");
                originalRequestConnection = getSSLconnection(redirectLocation, method, "");
                originalRequestConnection.connect();
            }
            
            if( originalRequestConnection.getResponseCode() != 200 ) {
                
                throw new Exception("Did not redirect to OAuth Login correctly. Received : " + originalRequestConnection.getResponseCode() 
                        + "    -    " + originalRequestConnection.getResponseMessage());
            }

           // now that we have hit the login.jsp the server now has a cookie in the cookie manager
            // login expects to call back by posting the login form to login.do page, so get that redirect with the appropriate data
            method = "POST";
            HttpURLConnection loginConnection = getSSLconnection(redirectLocation.replace("login.jsp", loginAction), method, "");
            loginConnection.getOutputStream().write(loginForm.getBytes(charset));
            loginConnection.connect();
            
            while( loginConnection.getResponseCode() / 100 == 3 ) {
                
                redirectLocation = loginConnection.getHeaderField("Location");
                loginConnection = getSSLconnection(redirectLocation, method, "");
                setAccessToken(loginConnection);
                loginConnection.connect();
                
            }
            
            if( loginConnection.getResponseCode() != 200 ) {
                
                throw new Exception( "Did not login correctly. Received : " + loginConnection.getResponseCode() 
                        + "    -    " + loginConnection.getResponseMessage());
            }
            if( !loginConnection.getURL().toString().contains( url + loginPage ) ) {
                
                throw new Exception( "User Authentication Unsuccessful." );
            }
            loggedIn = true;
        } catch( Exception e ) {
            
            loggedIn = false;
            throw e;
        }
        finally {
            
            CookieHandler.setDefault( oldHandler );
        }
        
        return manager;
    }
    
    /**
     * This method will log a user out of an OAuth provider.
     * 
     * @throws Exception
     */
    public static void logout() throws Exception {

        CookieHandler oldHandler = CookieHandler.getDefault();
        
        try {
            
            CookieHandler.setDefault( manager );

            // first post the logout request to the provider then follow the forward to the login page
            String method = "POST";
            HttpURLConnection providerLogoutConnection = getSSLconnection(url, method, "?logoutsrc=logoutbutton");
            providerLogoutConnection.connect();
            String redirectLocation = "";
            while( providerLogoutConnection.getResponseCode() / 100 == 3) {
                
                redirectLocation = providerLogoutConnection.getHeaderField("Location");
                providerLogoutConnection = getSSLconnection(redirectLocation, method, "");
                providerLogoutConnection.connect();
            }
            
            if( providerLogoutConnection.getResponseCode() != 200 ) {
                
                throw new Exception("Did not process logout message correctly. Received : " + providerLogoutConnection.getResponseCode() 
                        + "    -    " + providerLogoutConnection.getResponseMessage());
            }
            if( !providerLogoutConnection.getURL().toString().contains( "/provider/login.jsp" ) ) {
                
                throw new Exception( "Did not logout correctly. Was redirected to: " 
                                     + providerLogoutConnection.getURL().toString() );
            }
            loggedIn = false;
        
        } catch( Exception e ) { throw e; }
        finally { CookieHandler.setDefault( oldHandler ); } 
    }
    
    /**
     * Opens a connection to a given IP and adds the optional portion of the URL to be called.
     * Only works for http and https protocols.
     * 
     * @param ip - Address of server
     * @param method - GET or POST method
     * @param entryPage - Optional parameters
     * @return the configured, not yet connected connection
     * @throws Exception
     */
    private static HttpURLConnection getSSLconnection(String ip, String method, String entryPage) throws Exception {
        
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            
            public java.security.cert.X509Certificate[] getAcceptedIssuers() { return null; }
            
            public void checkClientTrusted(X509Certificate[] certs, String authType) { }
            
            public void checkServerTrusted(X509Certificate[] certs, String authType) { }
        } };
        
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new SecureRandom());
        
        // Return true so that any host is allowed.
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            
            @Override
            public boolean verify(String hostname, SSLSession session) { return true; }
        };

        URL url;
        if ( entryPage != null && !entryPage.isEmpty() ) {
            url = new URL(ip + entryPage);
        } else {
            url = new URL(ip);
        }
        
        HttpURLConnection conn = ( HttpURLConnection ) url.openConnection();
        // Install the all-trusting trust manager and host verifier for this connection only
        if ( conn instanceof HttpsURLConnection ) {
            ( ( HttpsURLConnection ) conn ).setSSLSocketFactory(sc.getSocketFactory());
            ( ( HttpsURLConnection ) conn ).setHostnameVerifier(allHostsValid);
        }
        conn.setDoOutput(true);
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        
        return conn;
    }

    /** Getters and Setters */
    public static CookieManager getManager() { return manager; }
    public static boolean isLoggedIn() { return loggedIn; }
    public static boolean isUserLoggedIn(String username, String password) {
        
        return username.equals(OAuthHandler.username) && password.equals(OAuthHandler.password) && loggedIn; 
    }
    public static String getAccessToken() { return loggedIn ? accessToken : null; }
    
    /**
     * Retrieves the access token from the HttpURLconnection object and sets it if it exists in the connection.
     * 
     * @param connection - The Connection object that should hold the access token.
     */
    private static void setAccessToken(HttpURLConnection connection) {
        
        String query = connection.getURL().getQuery();
        
        if( null != query && query.contains("access_token")) {
            accessToken = query.replace("access_token=", "");
            // the token may be the last query parameter
            int end = accessToken.indexOf("&");
            if( end >= 0 ) {
                accessToken = accessToken.substring(0, end);
            }
           accessToken =  accessToken.length() == 36 ? accessToken : null;
        }
    }
}
