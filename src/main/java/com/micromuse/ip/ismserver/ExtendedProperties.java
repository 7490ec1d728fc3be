package com.micromuse.ip.ismserver;

import java.util.Properties;

/**
 * The server's properties file.
 */
public class ExtendedProperties extends Properties {
}
