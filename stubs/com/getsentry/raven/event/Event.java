// Stand-in for the Sentry raven SDK (not on Maven Central): one error report.
package com.getsentry.raven.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike raven's Event, this one has no id, timestamp or getters.
 */
public class Event {
    public enum Level { FATAL, ERROR, WARNING, INFO, DEBUG }

    Level level = Level.ERROR;
    String message;
    String environment;
    String serverName;
    String model;
    String sdkName;
    String sdkVersion;
    final Map<String, String> tags = new HashMap<>();
    final Map<String, Object> extras = new HashMap<>();
    final Map<String, Map<String, Object>> contexts = new HashMap<>();

    @Override
    public String toString() {
        return level + " " + message + " env=" + environment + " server=" + serverName + " model=" + model
                + " sdk=" + sdkName + "/" + sdkVersion + " tags=" + tags + " extras=" + extras + " contexts=" + contexts;
    }
}
