/*
 * Command is the only recovery option type.
 */
package com.ericsson.neptune.alerts.entity;

public enum RecoveryOptionType
{
    Command
}
