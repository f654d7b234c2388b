package com.ericsson.neptune.distributed.serviceRegistry.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *       Status of a service component:
 *       <p>
 *       <ul>
 *         <li>Starting</li>
 *         <li>Active</li>
 *         <li>Stopping</li>
 *         <li>Stopped</li>
 *         <li>Inactive</li>
 *       </ul>
 *     
 * 
 * <p>Java class for ComponentStatusType.
 * 
 */
@XmlType(name = "ComponentStatusType")
@XmlEnum
public enum ComponentStatusType {

   STARTING, ACTIVE, STOPPING, STOPPED, INACTIVE;

   public String value() {
      return name();
   }

   public static ComponentStatusType fromValue(final String v) {
      // valueOf is exact and case-sensitive. An unknown or lower-case string throws
      // IllegalArgumentException, and null throws NullPointerException.
      return valueOf(v);
   }

}
