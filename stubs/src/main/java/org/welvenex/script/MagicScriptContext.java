/*
 * Stand-in for the magic-api fork (org.welvenex), which no repository serves: only what this project calls.
 */
package org.welvenex.script;

import java.util.HashMap;
import java.util.Map;

/**
 * Variables of one script run; modules such as {@code db} are root variables.
 */
public class MagicScriptContext {

    private final Map<String, Object> rootVariables = new HashMap<>();

    public void set(String name, Object value) {
        rootVariables.put(name, value);
    }

    public Map<String, Object> getRootVariables() {
        return rootVariables;
    }
}
