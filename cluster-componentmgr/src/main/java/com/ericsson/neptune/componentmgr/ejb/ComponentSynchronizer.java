/*
 * Fetches each registered component's registration XML over HTTP and keeps it as a file named
 * after the component in the registration directory. It records the component as ACTIVE or
 * INACTIVE and feeds the parsed data to the module synchronizer. synchronize runs the whole cycle:
 * it reads the timeout setting, synchronizes modules, empties the directory, then fetches every
 * component and updates roles once at the end. updateRegistration repeats the fetch for a single
 * component. getComponentRegistrationData reads the stored files back, and
 * deleteComponentRegistrationData removes files by component name.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentManager;
import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.ericsson.neptune.distributed.component.jaxb.ObjectFactory;
import com.sysavio.neptune.authorization.service.IInternalModuleSynchronizer;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.validation.ValidationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

@Stateless
public class ComponentSynchronizer implements IComponentSynchronizer
{
	private static final Logger logger = Logger.getLogger( ComponentSynchronizer.class );

	@EJB private IComponentManager componentManager;
	@EJB private IConfigurationService configurationService;
	@EJB private IInternalModuleSynchronizer moduleSyncService;
	private static final String NEPTUNE_COMPONENT_REG_DIR = "neptune/componentRegistration";
	private static final String REGISTRATION_SERVICE_LOCATOR = "/component";
	private static final String REMOTE_COMPONENTS_SETTING = "com.ericsson.cms.neptune.remotecomponents";
	/**
	 * Static, so a timeout parsed in one bean instance is used by every instance. It starts at
	 * 15000 ms and keeps the last good value when parsing fails.
	 */
	private static int connection_timeout = 15000;
	@EJB private ISettingsService settingsService;
	@EJB
	private ILicenseManager licenseManager;
    /**
     * Per bean instance: the license flag is read on the first synchronize only, then reused for
     * the life of the instance.
     */
    Boolean isRCSOnly = null;

	@Override
	@TransactionAttribute( TransactionAttributeType.REQUIRES_NEW )
	public void synchronize()
	{
        try
        {
        	// A missing key hands null to parseInt, which throws NumberFormatException. That and
        	// any other failure is caught below and leaves the previous timeout in place.
        	connection_timeout = 
        			Integer.parseInt( settingsService.getProperties( REMOTE_COMPONENTS_SETTING ).get( "connection_timeout" ) );
        }
        catch ( Exception ex )
        {
        	logger.error( "Unable to parse setting " + 
        			REMOTE_COMPONENTS_SETTING + "." + " Using default value " + connection_timeout, ex );
        }
        moduleSyncService.synchronize();
		List<Component> components = getComponents();
		File registrationDir = getRegistrationDir();
		if ( !registrationDir.exists() && !registrationDir.mkdirs() )
			logger.error( "Unable to create registration directory [" + registrationDir.getAbsolutePath() + "]" );
		// Every old file is removed first, so after the loop the directory holds files only for
		// components that answered this run.
		for ( File regFile : registrationDir.listFiles() )
		{
			if ( !regFile.delete() )
				logger.error( "Unable to delete registration file " + regFile.getAbsolutePath() );
		}
        if ( isRCSOnly == null )
        {
            isRCSOnly = false;
            try
            {
                    // Set to false before the read, so an unreadable license leaves the instance
                    // in non-RCS mode for good.
                    if (Boolean.parseBoolean(licenseManager.getProperty("IsRCSOnly")))
                    {
                            isRCSOnly = true;
                    }
            }
            catch (InvalidLicenseException e)
            {
                    logger.error("Could not read license...assuming that IsRCSOnly is false", e);
            }
        }
		for ( Component component : components )
		{
			// The component is contacted and its status saved before the RCS check below, even
			// when it is then skipped.
			ComponentType componentType = getRegistrationData( component, registrationDir );
			if ( componentType != null )
			{
				logger.info( "Synchronizing component " + component.getName() );
				// only allow EPG to be synchronized if we are running in RCSOnly mode
				if (isRCSOnly && !"EPG".equalsIgnoreCase(component.getName()))
				{
					logger.warn("This system is licensed for 'RCS Only' deployment, " + component.getName() + " would not be synchronized.");
					deleteComponentRegistrationData(Arrays.asList(new String[] {component.getName()}));
					continue;
				}
				// Modules are stored under the component's id, from the data just fetched.
				moduleSyncService.synchronize( component.getId(), new ComponentTypeModuleProvider( componentType ) );
			}
		}
		// Roles are updated once, after all components have been handled.
		moduleSyncService.updateAdministratorRoles();
		moduleSyncService.updateServicesUserRoles();
	}

	@Override
	public boolean updateRegistration( String componentName )
	{
		// True only when the component exists, answered with 200 and its XML parsed. This path
		// neither re-reads the timeout nor applies the RCS-only check.
		boolean isComponentUpdated = false;
		Component component = componentManager.getComponent( componentName );
		if ( null == component )
		{
			logger.error( "Could not update registration for component - No component exists with name " + componentName );
		}
		else
		{
			ComponentType componentType = getRegistrationData( component, getRegistrationDir() );
			if ( componentType != null )
			{
				moduleSyncService.synchronize( component.getId(), new ComponentTypeModuleProvider( componentType ) );
				moduleSyncService.updateAdministratorRoles();
				moduleSyncService.updateServicesUserRoles();
				isComponentUpdated = true;
			}
		}
		return isComponentUpdated;
	}

	@Override
	public List<ComponentType> getComponentRegistrationData()
	{
		List<ComponentType> components = new ArrayList<ComponentType>();
		File registrationDir = getRegistrationDir();
		// Each file is parsed separately; a file that fails is logged and left out, and the rest
		// are still returned.
		for ( File regFile : registrationDir.listFiles() )
		{
			try
			{
				ComponentType component = unmarshallComponentType( regFile );
				if ( component != null )
					components.add( component );
			}
			catch ( Exception e )
			{
				logger.error( "Could not read Registration file " + regFile.getAbsolutePath() + ".  " + e.getLocalizedMessage() );
			}
		}

		return components;
	}

	@Override
	public void deleteComponentRegistrationData(List<String> componentNames)
	{
		File regDir = getRegistrationDir();
		for (String name : componentNames)
		{
			File regFile = new File(regDir, name);
			// The delete result is ignored, so a name with no file is a no-op.
			regFile.delete();
		}
	}

	private String getRegistrationUrl( Component component )
	{
		String baseURL = component.getBaseURL();
		if ( !baseURL.endsWith( "/" ) )
			baseURL += "/";
		return baseURL + component.getName() + REGISTRATION_SERVICE_LOCATOR;
	}

	private List<Component> getComponents()
	{
		return componentManager.getComponents();
	}

	private File getRegistrationDir()
	{
		return configurationService.getFile( NEPTUNE_COMPONENT_REG_DIR );
	}

	private Unmarshaller getComponentTypeUnmarshaller() throws JAXBException
	{
		Class<ObjectFactory> factoryClass = ObjectFactory.class;
		// A new JAXB context is built on each call from ObjectFactory's package, loaded through
		// ObjectFactory's own class loader.
		JAXBContext jaxbContext = JAXBContext.newInstance(factoryClass.getPackage().getName(), factoryClass.getClassLoader());
		return jaxbContext.createUnmarshaller();
	}
	
	@SuppressWarnings("unchecked")
	private ComponentType unmarshallComponentType( File input )
	{
		// Stays null when parsing throws JAXBException; a root element of another type fails the
		// cast and is not caught here.
		ComponentType componentType = null;
		JAXBElement<ComponentType> element;
		try
		{
			element = (JAXBElement<ComponentType>) getComponentTypeUnmarshaller().unmarshal( input );
			componentType = element.getValue();
		}
		catch ( JAXBException e )
		{
			logger.error( "Could not parse registration data " + e.getLocalizedMessage() );
		}
		return componentType;
	}

	@SuppressWarnings("unchecked")
	private ComponentType getRegistrationData( Component component, File regDir )
	{
		ComponentType componentType = null;
		BufferedReader reader = null;
		// Set to INACTIVE first, so every failure path saves the component as inactive; only the
		// 200 branch switches it to ACTIVE.
		component.setStatusId( IComponentManager.ComponentStatusType.INACTIVE.id() );
		String url = getRegistrationUrl( component );
		BufferedWriter bw = null;
		try
		{
			File regFile = new File( regDir, component.getName() );
			// The old file is deleted before the request, so a failed fetch leaves no file for
			// this component.
			regFile.delete();
			URL reqUrl = new URL( url );
			HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
			if ( url.startsWith( "https://" ) )
			{
				// Create a trust manager that does not validate certificate chains
				TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager()
				{
					public java.security.cert.X509Certificate[] getAcceptedIssuers()
					{
						return null;
					}

					public void checkClientTrusted( X509Certificate[] certs, String authType )
					{
					}

					public void checkServerTrusted( X509Certificate[] certs, String authType )
					{
					}
				} };

				// Install the all-trusting trust manager on this connection
				SSLContext sc = SSLContext.getInstance( "SSL" );
				sc.init( null, trustAllCerts, new java.security.SecureRandom() );
				( (HttpsURLConnection) conn ).setSSLSocketFactory( sc.getSocketFactory() );
				// Create all-trusting host name verifier
				HostnameVerifier allHostsValid = new HostnameVerifier()
				{
					public boolean verify( String hostname, SSLSession session )
					{
						return true;
					}
				};
				// Install the all-trusting host verifier on this connection
				( (HttpsURLConnection) conn ).setHostnameVerifier( allHostsValid );

			}
			conn.setDoOutput( true );
			conn.setRequestMethod( "GET" );
			conn.setRequestProperty( "Content-Type", "application/text" );
			// The same shared millisecond value bounds both connecting and each read.
			conn.setConnectTimeout( connection_timeout );
			conn.setReadTimeout( connection_timeout );
			conn.connect();

			StringBuilder buff = new StringBuilder();
			String xmlResponse = "";
			// Only 200 counts as success; any other code is logged and the method returns null.
			if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK )
			{
				reader = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
				String line = null;
				while ( ( line = reader.readLine() ) != null )
				{
					// readLine drops the line breaks, so the lines are joined with no separator,
					// and that joined text is what gets parsed and stored.
					buff.append( line );
				}

				xmlResponse = buff.toString();
				// Got a good response: unmarshall it and write the registration file

				JAXBElement<ComponentType> element = (JAXBElement<ComponentType>) getComponentTypeUnmarshaller().unmarshal( new StreamSource( new StringReader( xmlResponse ) ) );
				// The XML is parsed before the file is opened, so an unparsable response is caught
				// as JAXBException and writes no file.
				componentType = element.getValue();
				// FileWriter encodes with the platform default charset.
				bw = new BufferedWriter( new FileWriter( regFile ) );
				bw.write( xmlResponse );

				// Marked active, with the sync time, only after the parse and the write call both
				// returned.
				component.setStatusId( IComponentManager.ComponentStatusType.ACTIVE.id() );
				component.setLastSuccessfulSynchTimestamp(new Date());
				logger.info( "ComponentSynchronizer : Component Started..." );
			}
			else
			{
				logger.error( "Component registration response Error: " + xmlResponse );
			}
		}catch ( JAXBException e )
		{
			logger.error( "Could not parse registration data " + e.getLocalizedMessage() );
		}catch ( Exception e )
		{
			logger.error( "Component registration failed for " + component.getName() + " at " + url + ".  "
					+ e.getLocalizedMessage() );
		}
		finally
		{
			// Closing here flushes the buffered XML into the file; a close error is only logged,
			// and the status stays ACTIVE.
			if ( bw != null )
			{
				try
				{
					bw.close();
				}
				catch ( IOException e )
				{
					logger.error( "Error closing registration file for " + component.getName() + ".  "
							+ e.getLocalizedMessage() );
				}
			}
		}
		try
		{
			// The status is saved on every path, failures included. A ValidationException is only
			// logged, and the parsed data, or null, is returned either way.
			componentManager.update( component );
		}
		catch ( ValidationException e )
		{
			logger.error( "Failed to set status for Component " + component.getName() + ".  " + e.getLocalizedMessage() );
		}
		return componentType;
	}
}
