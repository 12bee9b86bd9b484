/*
 * A single immutable flag: success is fixed when the event is built.
 */
package com.cool.call.screen.sub.event;

/**
 * Posted on the EventBus with the result of loading the effect data.
 */
public class DataLoadEvent {

    public final boolean success;

    public DataLoadEvent(boolean success) {
        this.success = success;
    }
}
