/*
 * Holds one mutable static timeout in ms, 5000 until something changes it.
 */
package com.elvano.bcore.base;

/**
 * HTTP settings shared by the modules; BCoreUrls sets the timeout for the chosen hosts.
 */
public class BCoreHttp {
    public static int mTimeout = 5000;
}
