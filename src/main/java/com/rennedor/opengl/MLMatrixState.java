package com.rennedor.opengl;

import android.opengl.Matrix;

/**
 * The model matrix shared by the textures; rotations build up on it.
 */
public class MLMatrixState
{
    private static float[] currMatrix = new float[16];

    static
    {
        Matrix.setIdentityM(currMatrix, 0);
    }

    public static void rotate(float angle, float x, float y, float z)
    {
        Matrix.rotateM(currMatrix, 0, angle, x, y, z);
    }

    /**
     * A copy, so the caller can hand it to GL while another thread rotates.
     */
    public static float[] getFinalMatrix()
    {
        return currMatrix.clone();
    }
}
