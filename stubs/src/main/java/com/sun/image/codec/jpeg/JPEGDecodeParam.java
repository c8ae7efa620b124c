/*
 * Compile-only stand-in for the JDK interface com.sun.image.codec.jpeg.JPEGDecodeParam, gone since
 * Java 7. metadata-extractor 2.4's JpegMetadataReader names it in an overload, so javac needs the
 * type to resolve the other readMetadata methods. Nothing creates it; the photo tool takes it with provided scope, so it stays out of its jar.
 */
package com.sun.image.codec.jpeg;

/**
 * Empty, unlike the JDK interface, which extends Cloneable and declares table getters.
 */
public interface JPEGDecodeParam {
}
