/*
 * Draws a bitmap as a flat textured disc with OpenGL ES 2.0. The constructor builds a 120-triangle
 * disc and matching texture coordinates, then links a program and looks up its attribute and
 * uniform locations, so a GL context must be current when it is constructed. setBitmapFrame can
 * hand in a new image from another thread. onDrawFrame uploads that image to the bound texture at
 * most once per new frame, then draws with the combined matrix from MLMatrixState, which onRotate
 * also changes.
 */
package com.rennedor.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class MLImage2DTexture implements MLRenderTexture
{
    protected final String TAG = getClass().getSimpleName();
    private static final int POSITION_COMPONENT_COUNT = 2;
    private static final int BYTES_PER_FLOAT = 4;
    private int mProgram;
    private int muMVPMatrixHandle;
    private int maPositionHandle;
    private int maTexCoorHandle;
    private Context mContext;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexCoorBuffer;
    private int mTexId;
    private int mTarget = GLES20.GL_TEXTURE_2D;
    private Bitmap mBitmap;
    private boolean mFrameAvailable = false;

    private int count = 40;
    private float radius=1.0f;
    private int n=360;

      private static final int COORDS_PER_VERTEX = 3;
      /**
       * Sized for 120 triangles × 3 vertices × 3 coordinates = 1080 floats, one triangle per
       * 3-degree step of the loop below.
       */
      private float shapePos[] = new float[1080];

    int vCount =4;


    public MLImage2DTexture(Context context , int texId)
    {
        mContext = context;
        mTexId = texId;
        initVertexData();
        initShader();
    }

    private void initVertexData()
    {
        // Create the initial vertex data.


        int index = -1;
        double total;
        double x , y;

        // Angle size of each triangle.
        double angleInc = Math.PI/60.0;
        for (int angle = 3; angle <=360; angle+=3)
        {
            total = angle * Math.PI / 180.0;
            shapePos[++index]=0.0f;// x
            shapePos[++index]=0.0f;// y
            shapePos[++index]=0.0f;// z

            x = 0.0f + Math.cos(total - angleInc) * 1.0f;
            shapePos[++index] = (float)x;//x

            y = 0.0f + Math.sin(total - angleInc) * 1.0f;
            shapePos[++index] = (float)y;//y
            shapePos[++index] = 0;//z

            x = 0.0f + Math.cos(total) * 1.0f;
            shapePos[++index] = (float)x;//x

            y = 0.0f + Math.sin(total) * 1.0f;
            shapePos[++index] = (float)y;//y

            shapePos[++index]=0.0f;
        }

        // GL reads the vertex data from a direct buffer in native byte order, and position(0)
        // makes it start at the first float.
        ByteBuffer vbb = ByteBuffer.allocateDirect(shapePos.length * BYTES_PER_FLOAT);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(shapePos);
        mVertexBuffer.position(0);

        // One s,t pair per vertex: the disc's x,y in -1..1 mapped onto the image, rows running
        // down.
        float []textureVertexData = new float[shapePos.length / COORDS_PER_VERTEX * 2];
        for (int i = 0; i < textureVertexData.length / 2; i++) {
            // Example: center (0,0) maps to (0.5,0.5), and rim point (1,0) maps to s=1, t=0.5.
            textureVertexData[i * 2] = (shapePos[i * COORDS_PER_VERTEX] + 1) / 2;
            textureVertexData[i * 2 + 1] = (1 - shapePos[i * COORDS_PER_VERTEX + 1]) / 2;
        }
        ByteBuffer texbb = ByteBuffer.allocateDirect(textureVertexData.length * BYTES_PER_FLOAT);
        texbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer = texbb.asFloatBuffer();
        mTexCoorBuffer.put(textureVertexData);
        mTexCoorBuffer.position(0);
    }
    /**
     * Creates a shader of the given type, attaches the source, compiles it, and returns the
     * handle.
     */
    public int loadShader(int type, String shaderCode){

        //根据type创建顶点着色器或片元着色器
        int shader= GLES20.glCreateShader(type);
        //将资源加入到着色器中
        GLES20.glShaderSource(shader, shaderCode);
        //编译着色器
        GLES20.glCompileShader(shader);
        return shader;
    }
    /**
     * Builds a center point followed by rim points at sin and cos of 0° to 360° in 360/n-degree
     * steps. With n=360 that is 361 rim points, 362 vertices in all, and each value is logged.
     */
    private float[] createPositions(){
        ArrayList<Float> data = new ArrayList<Float>();
        data.add(0f);
        data.add(0f);
        data.add(0f);
        float angleSpan = 360f/ n;// 圆周切分的角度
        for(float vAngle = 0; vAngle < 360f + angleSpan; vAngle = vAngle
                + angleSpan)
        {
            // 顶点位置

            data.add((float) (radius * Math.sin(vAngle * Math.PI / 180.0)));//x
            data.add((float) (radius * Math.cos(vAngle * Math.PI / 180.0)));//y
            data.add(0f);//z
        }

        int len = data.size();
        float[] ret = new float[len];

        for (int i = 0; i < len; i++) {
            ret[i] = data.get(i);
            Log.e(TAG, "data" + ret[i]);
        }
        return ret;
    }

    public void initShader()
    {
        // The attribute and uniform names looked up below must match those declared in the
        // program's shaders. A missing name yields location -1.
        mProgram = MLShaderUtils.createProgram();

        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");

        maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");

        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
    }

    @Override
    public int getTarget()
    {
        return mTarget;
    }

    @Override
    public int getTextureId()
    {
        return mTexId;
    }

    @Override
    public void onRotate(float dx, float dy, float dx2)
    {
        // The rotations are applied in a fixed order: dy about Y, then dx2 about Z, then dx about
        // X. Swapping them changes the resulting orientation.
        MLMatrixState.rotate(dy, 0, 1, 0);
        MLMatrixState.rotate(dx2, 0, 0, 1);
        MLMatrixState.rotate(dx, 1, 0, 0);
    }

    public void setBitmapFrame(Bitmap bmp){
        // Shares this lock with onDrawFrame, so the bitmap and its flag are always seen together.
        synchronized (this) {
            mBitmap = bmp;
            mFrameAvailable = true;
        }
    }

    @Override
    public void onDrawFrame()
    {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTarget, mTexId);

        // The flag is cleared after the upload, so an unchanged bitmap is not re-sent to the
        // texture on every frame.
        if (mBitmap!=null){
            synchronized (this) {
                if(mFrameAvailable) {
                    // Writes into whatever texture is bound to GL_TEXTURE_2D, which is mTexId from
                    // the bind above.
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);  //通过位图创建
                    mFrameAvailable = false;
                }
            }
        }

        GLES20.glUseProgram(mProgram);

        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MLMatrixState.getFinalMatrix(), 0);

        GLES20.glVertexAttribPointer(maPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                COORDS_PER_VERTEX * BYTES_PER_FLOAT, mVertexBuffer);

        GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * BYTES_PER_FLOAT, mTexCoorBuffer);

        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glEnableVertexAttribArray(maTexCoorHandle);

        // Draws 1080 / 3 = 360 vertices, or 120 independent triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, shapePos.length / COORDS_PER_VERTEX);
    }

    @Override
    public void onDrawSelf()
    {

    }


}
