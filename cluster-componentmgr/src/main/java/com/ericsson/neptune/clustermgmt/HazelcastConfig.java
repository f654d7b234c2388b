/*
 * Builds a Hazelcast Config from a Properties object. When an XML config path is given, that file
 * is loaded and returned unchanged. Otherwise a fresh Config is filled in by private helpers, in a
 * fixed order: port, join discovery, bound interfaces, group name and password, then initial wait.
 * Each helper reads its own keys and changes the one Config passed to it. The private constructor
 * blocks instances, so create is the only entry point.
 */
package com.ericsson.neptune.clustermgmt;

import com.hazelcast.config.Config;
import com.hazelcast.config.FileSystemXmlConfig;
import com.hazelcast.config.TcpIpConfig;

import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * <p>
 * This class is used to create the config for hazelcast dynamically at runtime
 * from the config file.
 * </p>
 * 
 */
public class HazelcastConfig {

	private static final String HAZELCAST_XML_CONFIG_PATH = "xml.config.path";
	private static final String HAZELCAST_DISCOVERY_TYPE = "discovery.type";
	private static final String HAZELCAST_MULTICAST_GROUP = "multicast.ip";
	private static final String HAZELCAST_MULTICAST_PORT = "multicast.port";
	private static final String HAZELCAST_TCPIP_HOSTS = "tcpip.hosts";
    private static final String HAZELCAST_HOST_IP = "host.ip";
	private static final String HAZELCAST_PORT = "hazelcast.port";
	private static final String HAZELCAST_CLUSTER_NAME = "cluster.name";
	private static final String HAZELCAST_CLUSTER_PASSWORD = "cluster.password";
	private static final String HAZELCAST_INITIAL_WAIT = "initial.wait";
	
	private static final Logger log = Logger.getLogger(HazelcastConfig.class);
	
	private HazelcastConfig() {}
	
	/**
	 * Create a hazelcast config based on below precedence rules 
	 * 1. If xml.config.path exists , read the details from the config file
	 * 2. hazelcast port
	 * 3. discovery.type
	 * 3. multicast.ip
	 * 3. multicast.port
	 * 3. tcpip.hosts
	 * 4. host
	 * 5. cluster.name
	 * 6. cluster.password
	 * 7. initial.wait
	 * @param properties containing the properties
	 * @return HazelCast Config object
	 * @throws IOException if the xml config file cannot be read
	 */
	public static Config create(Properties properties) throws IOException {
		// This is set before the XML branch, so it applies on both paths; it is a JVM-wide system
		// property, not part of the returned Config.
		System.setProperty("hazelcast.logging.type", "log4j");
		
		String xmlPath = properties.getProperty(HAZELCAST_XML_CONFIG_PATH);
		if (xmlPath != null) {
			// Returning early means the port, discovery, host, group and wait keys are ignored
			// whenever an XML path is present.
			return new FileSystemXmlConfig(xmlPath);
		}
		
		Config config = new Config();
		configurePort(config, properties);
		configureClusterDiscovery(config, properties);
		configureClusterHost(config, properties);
		configureClusterName(config, properties);
		configureInitialWait(config, properties);
		
		return config;
	}
	
	private static void configurePort(Config config, Properties properties) {
		String port = properties.getProperty(HAZELCAST_PORT);
		
		// A missing value and a blank or whitespace-only value both fall back to 5950.
		if (port == null || "".equals(port.trim())) {
			log.warn("Hazelcast port is not provided so system will use default port[5950]" +
					", please check value for key[" + HAZELCAST_PORT + "] in file /opt/sysavio/cms/conf/neptune/cluster.properties");
			port = "5950"; //default port for hazelcast
		}
		
		log.debug("using hazelcast port[" + port +"]");
		
		// A non-numeric value makes parseInt throw NumberFormatException, which leaves create
		// unchecked.
		config.setPort(Integer.parseInt(port));
		// With auto-increment off, the member uses only this port and does not try the ones after
		// it.
		config.setPortAutoIncrement(false);
	}
	
	private static void configureInitialWait(Config config, Properties properties) throws IOException {
		String wait = properties.getProperty(HAZELCAST_INITIAL_WAIT);

		// The value is passed through as a string without checks; when it is absent, the Hazelcast
		// default is kept.
		if (wait != null) {
			config.setProperty("hazelcast.initial.wait.seconds", wait);
		}
	}

	private static void configureClusterName(Config config, Properties properties) throws IOException {
		String name = properties.getProperty(HAZELCAST_CLUSTER_NAME);

		// Only a missing key keeps the default group name; an empty string is still applied.
		if (name != null) {
			log.debug("Cluster name " + name);
			config.getGroupConfig().setName(name);
		}

		String password = properties.getProperty(HAZELCAST_CLUSTER_PASSWORD);
		// As with the name, only a missing password keeps the default.
		if (password != null) {
			config.getGroupConfig().setPassword(password);
		}
	}

	private static void configureClusterHost(Config config, Properties properties) throws IOException {
        // The list is cleared first, so only the interfaces listed in host.ip remain.
        config.getNetworkConfig().getInterfaces().clear();
        String host = properties.getProperty(HAZELCAST_HOST_IP);       
		if(host != null && !host.trim().equals("")) {
			StringTokenizer stringTokenizer = new StringTokenizer( host, ",;" );
			 while( stringTokenizer.hasMoreElements() ) { 			
				 String token = stringTokenizer.nextElement().toString().trim();
				 if (token.length() > 0 ) {		                
						config.getNetworkConfig().getInterfaces().addInterface(token);		            
				 }		
			 }
            
			log.debug("Cluster host " + host);
			// Interface selection is turned on only inside this branch; a missing or blank host.ip
			// leaves it as Hazelcast's default.
			config.getNetworkConfig().getInterfaces().setEnabled(true);
		 }
	}
	
	private static void configureClusterDiscovery(Config config, Properties properties) {
		String discoveryType = properties.getProperty(HAZELCAST_DISCOVERY_TYPE);
		log.info("Hazelcast discovery type: " + discoveryType);
		
		// The match ignores case. A null, misspelled or other value falls through to multicast
		// after the warnings.
		if ("tcpip".equalsIgnoreCase(discoveryType)) {
			configureTcpIpDiscovery(config, properties);
		}
		else if ("multicast".equalsIgnoreCase(discoveryType)) {
			configureMulticastDiscovery(config, properties);
		}
		else {
			log.warn("Invalid cluster discovery type: " + discoveryType + ". Supported values are MULTICAST and TCPIP.");
			log.warn("Will use multicast discovery.");
			configureMulticastDiscovery(config, properties);
		}
	}
	
	private static void configureMulticastDiscovery(Config config, Properties properties) {
		log.info("Configuring multicast cluster discovery.");
		
		// Multicast and TCP/IP are always set opposite each other, so exactly one join method is
		// active.
		config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(true);
		config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);
		
		String ip = properties.getProperty(HAZELCAST_MULTICAST_GROUP);
		if (ip != null) {
			config.getNetworkConfig().getJoin().getMulticastConfig().setMulticastGroup(ip);
			log.info("Cluster multicast group: " + ip);
		}
		
		String port = properties.getProperty(HAZELCAST_MULTICAST_PORT);
		if (port != null) {
			// As with hazelcast.port, a non-numeric value throws NumberFormatException out of
			// create.
			config.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(Integer.parseInt(port));
			log.info("Cluster multicast port: " + port);
		}
	}
	
	private static void configureTcpIpDiscovery(Config config, Properties properties) {
		log.info("Configuring TCP/IP cluster discovery.");
		
		config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);
		
		// This is the same TcpIpConfig enabled just above; members are added to it directly.
		TcpIpConfig tcpip = config.getNetworkConfig().getJoin().getTcpIpConfig();
		
		String hosts = properties.getProperty(HAZELCAST_TCPIP_HOSTS);
		if (hosts != null) {
			// Unlike host.ip, spaces also separate entries here, so "h1:5950, h2" yields "h1:5950"
			// and "h2".
			StringTokenizer tkz = new StringTokenizer(hosts, ",; ");
			
			while (tkz.hasMoreTokens()) {
				String host = tkz.nextToken();
				try {
					log.info("Adding host: " + host);
					tcpip.addMember(host);
				}
				catch (Exception ex) {
					log.error("Could not add host: " + host, ex);
				}
			}
		}
	}
}
