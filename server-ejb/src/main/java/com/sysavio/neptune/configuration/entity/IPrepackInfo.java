package com.sysavio.neptune.configuration.entity;

import java.io.Serializable;

/**
 * The prepack installed: its name from the settings, its version from conf/prepack. Serializable, as the remote
 * view returns it.
 */
public interface IPrepackInfo extends Serializable {

	String getPrepackVersion();

	String getPrepackTitle();
}
