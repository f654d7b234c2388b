/*
 * Checks a JWT's signature against the CA public key and turns the outcome into a TokenInfo. Every
 * failure returns a TokenInfo preset to the invalid-token error, except expiry, which gets the
 * expired code. A valid token yields a fresh TokenInfo with seconds until expiry, the user name
 * from the "com.mirovio.auth" claim and the token itself.
 */
package com.ericsson.neptune.security.util;

import com.ericsson.neptune.security.authprovider.TokenInfo;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureException;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class JwtTokenValidator {
	private static final Logger LOG = Logger.getLogger(JwtTokenValidator.class);

	private static final int ERROR_CODE_INVALID_TOKEN = TokenInfo.INVALID_TOKEN, ERROR_CODE_EXPIRED_TOKEN = TokenInfo.EXPIRED_TOKEN;
	private static final String ERROR_MESSAGE_INVALID_TOKEN = "Invalid Token", ERROR_MESSAGE_EXPIRED_TOKEN = "Expired Token";
	
	private JwtKeyFile jwtKeyFile;
	public JwtKeyFile getJwtKeyFile() {
		// Falls back to the default key file location when none was injected.
		if (jwtKeyFile == null) {
			jwtKeyFile = new JwtKeyFile();
		}
		return jwtKeyFile;
	}
	public void setJwtKeyFile(JwtKeyFile jwtKeyFile) {
		this.jwtKeyFile = jwtKeyFile;
	}
	public TokenInfo validateToken(String token) {		
		// This preset error result is what every failure path returns.
		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.setError_code(ERROR_CODE_INVALID_TOKEN);
		tokenInfo.setError_message(ERROR_MESSAGE_INVALID_TOKEN);
		
		if(StringUtils.isEmpty(token)) {
			return tokenInfo;
		}
		
		try {
			// The certificate is read from disk on every validation.
			Claims claims = Jwts.parser()
									.setSigningKey(JwtKeyUtil.getPublicKeyFromCA(this.getJwtKeyFile()))
									.parseClaimsJws(token)
									.getBody();
			if(claims == null) {
	       		return tokenInfo;
	       	}		
			
			return convertToTokenInfo(claims, token);
			
		} 
		catch (ExpiredJwtException e) {
			LOG.debug("token expired ", e);
			tokenInfo.setError_code(ERROR_CODE_EXPIRED_TOKEN);
			tokenInfo.setError_message(ERROR_MESSAGE_EXPIRED_TOKEN);
			return tokenInfo; 			
		} 
		catch (SignatureException e) {
			LOG.debug("Signature error ", e);
			return tokenInfo; 			
		} 
		catch (Exception e) {
			LOG.warn("validate is token error", e);
			return tokenInfo;
		}		
	}
	
    public int getExpiresIn(Date date) {
    	if(date == null) {
    		return -1;
    	}
    	
        // Integer division truncates: an expiry 90.5 s ahead gives 90, and a past expiry gives a
        // negative number.
        return (int)((date.getTime() - System.currentTimeMillis())/1000);
	}	
	
    /**
     * Builds a new TokenInfo, so the result carries no error code; a missing "exp" yields -1
     * expiry.
     */
    public TokenInfo convertToTokenInfo(Claims claims, String token) {
    	TokenInfo tokenInfo = new TokenInfo();
    	tokenInfo.setExpires_in(getExpiresIn(claims.get("exp", Date.class)));
    	@SuppressWarnings("unchecked")
		Map<String, Object> jsonToMap = claims.get("com.mirovio.auth", Map.class);
		if (jsonToMap.get("user_name") != null) {
			tokenInfo.setUser_name(jsonToMap.get("user_name").toString());
		}
		tokenInfo.setAccessToken(token);
    	return tokenInfo;
    }
}
