/*
 * Adds a start step that may throw and a stop step to the component synchronizer contract.
 */
package com.ericsson.neptune.componentmgr.service.internal;

import com.ericsson.neptune.componentmgr.service.IComponentSynchronizer;

public interface IJBossComponentSynchronizer extends IComponentSynchronizer {
	public void start() throws Exception; 
	public void stop();
}
