/*
 * Stand-in for the magic-api fork (org.welvenex), which no repository serves: only what this project calls.
 */
package org.welvenex.magicapi.core.servlet;

/**
 * The HTTP request of a script API call.
 */
public interface MagicHttpServletRequest {
}
