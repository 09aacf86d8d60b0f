/*
 * Stand-in for the magic-api fork (org.welvenex), which no repository serves: only what this project calls.
 */
package org.welvenex.magicapi.core.model;

/**
 * The script API being run.
 */
public class ApiInfo {
}
