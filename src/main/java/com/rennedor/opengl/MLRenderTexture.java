/*
 * Contract for a GL texture that reports its target and id, rotates, and draws.
 */
package com.rennedor.opengl;

public interface MLRenderTexture
{
    int getTarget();

    int getTextureId();

    void onRotate(float dx, float dy, float dx2);

    void onDrawFrame();

    void onDrawSelf();
}
