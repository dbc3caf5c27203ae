// Stand-in for the Sentry raven SDK (not on Maven Central): fills in an error report.
package com.getsentry.raven.event;

import java.util.Map;

public class EventBuilder {
    private final Event event = new Event();

    /** Adds a tag. */
    public EventBuilder a(String key, String value) {
        event.tags.put(key, value);
        return this;
    }

    /** Adds an extra value. */
    public EventBuilder a(String key, Object value) {
        event.extras.put(key, value);
        return this;
    }

    /** Sets the message. */
    public EventBuilder a(String message) {
        event.message = message;
        return this;
    }

    public EventBuilder a(Event.Level level) {
        event.level = level;
        return this;
    }

    /** Adds contexts (name to values). */
    public EventBuilder a(Map<String, Map<String, Object>> contexts) {
        event.contexts.putAll(contexts);
        return this;
    }

    /** Sets the environment. */
    public EventBuilder b(String environment) {
        event.environment = environment;
        return this;
    }

    /** Sets the name of the machine that reports. */
    public EventBuilder c(String serverName) {
        event.serverName = serverName;
        return this;
    }

    /** Sets the name of the reporting SDK. */
    public EventBuilder f(String sdkName) {
        event.sdkName = sdkName;
        return this;
    }

    /** Sets the version of the reporting SDK. */
    public EventBuilder g(String sdkVersion) {
        event.sdkVersion = sdkVersion;
        return this;
    }

    /** Sets the device model. */
    public EventBuilder h(String model) {
        event.model = model;
        return this;
    }

    /** The finished report. */
    public Event a() {
        return event;
    }
}
