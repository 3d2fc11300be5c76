/*
 * Stand-in for the uni-app runtime (DCloud SDK): the page instance that plug-ins run in. It gives
 * them the activity and takes the events that components fire.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance {

    private final Context context;
    private final BiConsumer<String, Map<String, Object>> eventSink;

    public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> eventSink) {
        this.context = context;
        this.eventSink = eventSink;
    }

    public Context getContext() {
        return context;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        eventSink.accept(type, params);
    }
}
