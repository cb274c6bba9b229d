package com.evrovan.valdatra.app.util;

/**
 * Integer options kept in the app database.
 */
public interface ISettingCache {
}
