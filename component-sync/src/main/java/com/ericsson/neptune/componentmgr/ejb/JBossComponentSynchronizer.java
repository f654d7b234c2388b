/*
 * Startup singleton that keeps remote component registrations fresh by delegating to an injected
 * synchronizer. After construction it reads a retry interval from settings and uses a two-thread
 * scheduler for two jobs: a periodic synchronization and a one-shot burst of quick syncs that
 * starts shortly after startup. The query, update and delete methods forward straight to the same
 * synchronizer. The scheduler field is shared between startup and stop, which shuts it down when
 * the bean is destroyed.
 */
package com.ericsson.neptune.componentmgr.ejb;

import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;
import com.ericsson.neptune.componentmgr.service.internal.IJBossComponentSynchronizer;
import com.ericsson.neptune.distributed.component.jaxb.ComponentType;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * Manager that periodically scans the registered components and updates their registration info.
 * <p>
 * On startup the registered components are synchronized repeatedly until
 * more than two of them have registered, at most twelve times.
 *
 */
@Startup
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn({"Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService" })
public class JBossComponentSynchronizer implements IJBossComponentSynchronizer {
	private final static Logger logger = Logger.getLogger(JBossComponentSynchronizer.class);

	@EJB
	private IComponentSynchronizer componentSynchronizer;
	
	@EJB
	private ISettingsService settingsService;

    ScheduledExecutorService scheduledExecutorService;

 
    final static String REMOTE_COMPONENTS_SETTING = "com.ericsson.cms.neptune.remotecomponents";
     
    /**
     * The retry frequency in seconds.
     */
    private int retryFrequency = 180;
	
    @PostConstruct
    public void start() throws Exception {
        synchronize();
    }
    
    public void synchronize() {

        try {
            // If the property is missing or not a number, parseInt throws and the current value is
            // kept, which is 180 on first use.
            retryFrequency=Integer.parseInt(settingsService.getProperties(REMOTE_COMPONENTS_SETTING).get("retry_frequency"));
        }
        catch (Exception ex) {
            logger.error("Unable to parse setting retry_frequency. Using default value " + retryFrequency,ex);
        }
        
        // Two threads let the one-shot burst, which may sleep for up to 55 seconds, run alongside
        // the periodic task without holding it up.
        scheduledExecutorService = Executors.newScheduledThreadPool(2);
        // The first run is one interval after startup and later runs repeat at that interval, for
        // example at 180 seconds, 360 seconds and so on with the default.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				logger.debug("Component Synchronizer thread running..");
				componentSynchronizer.synchronize();
			}
		}, retryFrequency, retryFrequency, TimeUnit.SECONDS);
        
        // This job runs once, 15 seconds after scheduling.
        scheduledExecutorService.schedule(()->{
          firstRunSyncUp();
        }, 15, TimeUnit.SECONDS);
    }
    
    
    private void firstRunSyncUp() {
    	logger.debug("Scaning the Remote Component until find one");
    	int retryCount = 0;
    	while(true) {
        	componentSynchronizer.synchronize();
        	int registeredComponentNumber = componentSynchronizer.getComponentRegistrationData().size();
        	// The count is read after each sync. The loop gives up after 12 syncs, when retryCount
        	// reaches 11, which means 11 sleeps of 5 seconds in between.
        	if(registeredComponentNumber > 2 || retryCount > 10)
        		break;

            retryCount++;
            // An interrupt is swallowed, so the loop goes on with the next attempt.
            try {
                Thread.sleep(5*1000);
            } catch ( InterruptedException e ) {

            }
    	}
    }


	/**
     * Returns the registration data of the registered remote components.
     */
    public List<ComponentType> getComponentRegistrationData() {
    	return componentSynchronizer.getComponentRegistrationData();
	}

	@Override
	public boolean updateRegistration(String componentName) {
		return componentSynchronizer.updateRegistration(componentName);
	}
	
	@Override
	public void deleteComponentRegistrationData(List<String> componentNames) {
		componentSynchronizer.deleteComponentRegistrationData(componentNames);
	}

	@PreDestroy
	public void stop() {
		// The field is still null if startup failed before the pool was created.
		if (scheduledExecutorService!=null) {
            scheduledExecutorService.shutdown();
        }
	}

	public int getRetryFrequency() {
		return retryFrequency;
	}

}
