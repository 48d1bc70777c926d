package com.galtavik.lightstopwatch.resource;

/**
 * Anchor for the resources in this package: RLoader.class.getResource finds them beside it.
 */
public class RLoader {
}
