/*
 * Stand-in for the magic-api fork (org.welvenex), which no repository serves: only what this project calls.
 */
package org.welvenex.magicapi.modules.db;

import java.util.HashMap;
import java.util.Map;

/**
 * The script module {@code db}, with the translation settings a script sets for its result:
 * column to dictionary code, column to the name of the translated value, and the business-key
 * column whose flow status is added.
 */
public class SQLModule {

    private final Map<String, String> transMap = new HashMap<>();

    private final Map<String, String> transNameMap = new HashMap<>();

    private String transFlowStatusField;

    /** Translates {@code column} with dictionary {@code dictCode} into {@code name}. */
    public SQLModule trans(String column, String dictCode, String name) {
        transMap.put(column, dictCode);
        transNameMap.put(column, name);
        return this;
    }

    public SQLModule transFlowStatus(String bizKeyField) {
        this.transFlowStatusField = bizKeyField;
        return this;
    }

    public Map<String, String> getTransMap() {
        return transMap;
    }

    public Map<String, String> getTransNameMap() {
        return transNameMap;
    }

    public String getTransFlowStatusField() {
        return transFlowStatusField;
    }
}
