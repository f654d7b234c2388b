/*
 * Selects external user configuration backed by AadExternalUserProvider. It returns no
 * authentication service, allows internal users to be created and reports LDAP hybrid mode with
 * external roles.
 */
package com.sysavio.neptune.usermgmt.external.sso;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

public class AadUserConfigurationFactory extends UserConfigurationFactory {

	  public UserConfigurationMode getUserConfigurationMode() {
	        return UserConfigurationMode.External;
	  }
	    
	  public IUserAuthenticationService createUserAuthenticationService()  {
	        return null;
	  }
	    
	  /**
	   * Each call builds a new provider, which does its own user manager lookup.
	   */
	  public IExternalUserProvider createExternalUserProvider() {
	        return new AadExternalUserProvider();
	  }
	  
	  
	  public boolean allowCreateInternalUser()  {
	  	
	        return true;
	    }

	  public boolean isLDAPHybridWithExternalRoles() {
	        return true;
	  }


}
