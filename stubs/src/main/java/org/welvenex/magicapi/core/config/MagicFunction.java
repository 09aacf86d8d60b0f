/*
 * Stand-in for the magic-api fork (org.welvenex), which no repository serves: only what this project calls.
 */
package org.welvenex.magicapi.core.config;

/**
 * Marks a bean whose {@code @Function} static methods the script engine offers to scripts as global functions.
 */
public interface MagicFunction {
}
