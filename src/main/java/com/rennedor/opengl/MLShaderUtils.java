/*
 * Builds the OpenGL ES 2.0 program that draws a textured mesh. The vertex shader multiplies each
 * position by a single MVP matrix and passes the texture coordinate through unchanged. The
 * fragment shader samples one 2D texture at that coordinate. createProgram compiles both sources
 * through loadShader and then links them, so it must run on a thread with a current GL context.
 */
package com.rennedor.opengl;

import android.opengl.GLES20;
import android.util.Log;

public class MLShaderUtils
{
    private static final String TAG = "MLShaderUtils";

    /**
     * The names uMVPMatrix, aPosition and aTexCoor are what the linked program exposes for uniform
     * and attribute location lookups; renaming one here breaks any lookup by the old name.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec3 aPosition;\n" +
            "attribute vec2 aTexCoor;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n" +
            "    vTextureCoord = aTexCoor;\n" +
            "}\n";

    /**
     * The precision line is required because GLSL ES fragment shaders have no default float
     * precision.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Compiles both shaders and links them; 0 when either step fails.
     */
    public static int createProgram()
    {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vertexShader == 0 || fragmentShader == 0)
        {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On a link failure the info log is read before glDeleteProgram, because the log is gone
        // once the program is deleted.
        if (linkStatus[0] != GLES20.GL_TRUE)
        {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Returns the compiled shader handle, or 0 after logging the compile log and deleting the
     * shader. Callers treat 0 as failure, which is safe because GL never hands out 0 as a shader
     * name.
     */
    private static int loadShader(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0)
        {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
