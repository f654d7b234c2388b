package com.mirovio.neptune.azurevideoindexer.model.token;

/**
 * TRIAL accounts get their tokens from the AVI auth API with a subscription key, UNLIMITED
 * (ARM-based) accounts from Azure Resource Manager.
 */
public enum AccountType {
    TRIAL,
    UNLIMITED
}
