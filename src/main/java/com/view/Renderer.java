package com.view;

import android.opengl.GLSurfaceView;

/**
 * GL renderer of the video surfaces, so a surface can pass itself to setRenderer.
 */
public interface Renderer extends GLSurfaceView.Renderer {
}
