package com.google.protobuf;

/**
 * Registry of the extensions known while parsing.
 */
public final class ExtensionRegistryLite {
}
