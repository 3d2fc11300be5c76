/*
 * Abstracts a render target that exposes its view and reports surface creation, resizing and
 * destruction through callbacks.
 */
package com.calromex.haiwai.android.component;

import android.view.Surface;
import android.view.View;

public interface IRenderView {
    View getView();
    void addRenderCallback(IRenderCallback cb);
    interface IRenderCallback {
        void onSurfaceCreate(Surface surface);
        void onSurfaceChanged(int width, int height);
        void onSurfaceDestroyed();
    }
}
