/*
 * Pairs the app's package name with a list of log lines; it has no getters, so Gson reads the
 * fields by reflection.
 */
package com.bramerel.positioning.positioning.model.dto;

import java.util.List;

/**
 * A batch of log lines for the logging service.
 */
public class LogRequestBody {
    private final String packageName;
    private final List<String> logs;

    public LogRequestBody(String packageName, List<String> logs) {
        this.packageName = packageName;
        this.logs = logs;
    }
}
