/*
 * Stand-in for the uni-app runtime (DCloud SDK): a JavaScript callback handed to a plug-in.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
