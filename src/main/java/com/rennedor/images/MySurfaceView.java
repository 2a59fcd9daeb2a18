/*
 * Draws a bitmap onto a SurfaceView, letterboxed into the surface, enlarged by a zoom scale and
 * cropped around a movable center, with optional mirroring, rotation and a circular clip. Callers
 * push each frame through SetBitmap, which resets zoom and center when the frame size changes and
 * then redraws. surfaceChanged records the surface size and resets them as well. calcRect derives
 * the destination rectangle mRectDes and the source crop mRectSrc from image size, surface size,
 * scale and center, and adjustCenter moves the crop back inside the image. Drawing and rectangle
 * updates run under one lock on the class object, which every instance shares. A confirmed single
 * tap toggles a side layout.
 */
package com.rennedor.images;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.rennedor.activity.MainActivity;
import com.rennedor.config.Apps;
import com.rennedor.config.CommonUtils;
import com.rennedor.nativelibs.StreamSelf;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    private final static float MIN_ZOOM_SCALE = 1f;
    private final static float MAX_ZOOM_SCALE = 4f;
    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    private final static float FLOAT_TYPE = 1f;

    // initial scale, also the lower bound when zooming in portrait
    private final static float PORTRAIT_MIN_SCALE = 1.3778453f;

    /**
     * Holds NONE, DRAG or ZOOM: DRAG is set on first touch, ZOOM when a second finger lands far
     * enough away, and NONE when any finger lifts.
     */
    private int mStatus = NONE;
    /**
     * Upper clamp for zoomAction; it can be replaced through setMaxZoom.
     */
    private float mCurrentMaxScale = MAX_ZOOM_SCALE;// default is 4
    private float mCurrentScale = MIN_ZOOM_SCALE;// default is 1

    // the displayed bitmap need to be modified dynamic.
    private Rect mRectSrc = null;

    // this is the drawing part of screen, just like the hole you dig on the wall for TV.
    private Rect mRectDes = null;

    private PointF mStartPoint = new PointF();
    private float mStartDistance = 0f;
    /**
     * Center of the crop in image pixel coordinates; init starts it at the image middle.
     */
    private int mCenterX;
    private int mCenterY;
    /**
     * Surface size used for layout; in portrait surfaceChanged swaps width and height before
     * storing them here.
     */
    int mSurfaceWidth;
    int mSurfaceHeight;
    int mImageWidth;
    int mImageHeight;

    private SurfaceHolder mSurHolder = null;
    private Bitmap mBitmap = null;
    private Canvas m_canvas = null;
    private float mDegree = 0;

    private Paint m_paint = null;
    private GestureDetectorCompat mGestureDetectorCompat;

    private int screenWidth;
    private int screenHeight;
    /**
     * Tracks whether mRightLayout is shown; it starts true and is flipped by each qualifying
     * single tap.
     */
    private boolean isDisplay = true;

    private LinearLayout mRightLayout;

    public void setLayout(LinearLayout linearLayout){
        mRightLayout = linearLayout;
    }

    private Context mContext;

    public MySurfaceView(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mSurHolder = this.getHolder();
        mSurHolder.addCallback(this);
        // A transparent format lets areas the canvas leaves untouched, such as those outside the
        // circular clip, show what lies behind the surface.
        mSurHolder.setFormat(PixelFormat.TRANSPARENT);
        // getWidth and getHeight are still 0 at construction, so these rectangles stay empty until
        // surfaceChanged and calcRect fill them.
        mRectSrc = new Rect(0, 0, this.getWidth(), this.getHeight());
        mRectDes = new Rect(0, 0, this.getWidth(), this.getHeight());
        mSurHolder.addCallback(this);

        m_paint = new Paint();
        m_paint.setColor(Color.BLUE);
        m_paint.setAntiAlias(true);
        // show focused
        this.setFocusable(true);

        mContext = context;
        mGestureDetectorCompat = new GestureDetectorCompat(context, new GestureListener());
    }

    private void init(){
        // Resets zoom to the portrait lower bound and centers the crop, so any earlier pan or zoom
        // is lost.
        mCurrentScale = PORTRAIT_MIN_SCALE;

        mCenterX = mImageWidth / 2;
        mCenterY = mImageHeight / 2;


        calcRect();
    }

    /**
     * there is some special condition.
     * for example: when the image was out of the hole of the wall, it should be reset to the position.
     */

    private void adjustCenter(){
        // The crop keeps its current size and only slides; if the image is too small for the crop,
        // the first branch pins it to the left or top edge.
        int cropWidth = mRectSrc.right-mRectSrc.left;
        int cropHeight = mRectSrc.bottom-mRectSrc.top;
        if(mCenterX - (cropWidth/2) < 0){
            mCenterX = cropWidth/2;
            mRectSrc.left = 0;
            mRectSrc.right = cropWidth;
        }else if(mCenterX + (cropWidth/2) >= mImageWidth){
            mCenterX = mImageWidth - (cropWidth/2);
            mRectSrc.right = mImageWidth;
            mRectSrc.left = mRectSrc.right - cropWidth;
        }else{
            mRectSrc.left = mCenterX - cropWidth/2;
            mRectSrc.right = mRectSrc.left + cropWidth;
        }

        if(mCenterY - (cropHeight/2) < 0){
            mCenterY = cropHeight/2;
            mRectSrc.top = 0;
            mRectSrc.bottom = cropHeight;
        }else if(mCenterY + (cropHeight/2) >= mImageHeight){
            mCenterY = mImageHeight - (cropHeight/2);
            mRectSrc.bottom = mImageHeight;
            mRectSrc.top = mRectSrc.bottom - cropHeight;
        }else{
            mRectSrc.top = mCenterY-cropHeight/2;
            mRectSrc.bottom = mRectSrc.top + cropHeight;
        }
    }

    private void calcRect(){
        // First fits the whole image inside the surface with its aspect kept, then enlarges that
        // by mCurrentScale without exceeding the surface.
        float aspectImage = mImageWidth * 1f / mImageHeight;
        float aspectSurface = mSurfaceWidth * 1f / mSurfaceHeight;
        int finalWidth = 0, finalHeight = 0;

        if(aspectImage < aspectSurface){
            finalHeight = mSurfaceHeight ;
            finalWidth = (int) (finalHeight * aspectImage);

        } else{
            finalWidth = mSurfaceWidth;
            finalHeight = (int) (finalWidth / aspectImage);

        }


        // A scale of 1 or less is reset to 1, and the fitted letterbox size is used unchanged.
        if(mCurrentScale > 1f){
            finalWidth = Math.min(mSurfaceWidth, (int) (finalWidth * mCurrentScale));
            finalHeight = Math.min(mSurfaceHeight, (int) (finalHeight * mCurrentScale));
        } else {
            mCurrentScale = MIN_ZOOM_SCALE;
        }

        mRectDes.left = (mSurfaceWidth-finalWidth)/2;
        mRectDes.top = (mSurfaceHeight-finalHeight)/2;
        mRectDes.right = mRectDes.left+finalWidth;
        mRectDes.bottom = mRectDes.top+finalHeight;

        // The crop takes the destination's aspect so nothing is stretched, and its size shrinks as
        // the scale grows.
        float aspectRec = finalWidth * 1f / finalHeight;
        int fitCropWidth, fitCropHeight;
        // Example: a 640x480 image on a 1920x1080 surface at scale 1.3778453 fits to 1440x1080
        // first, and the destination becomes the full 1920x1080. The crop is then 618x348, which
        // spans 11 to 629 and 66 to 414 around the center 320, 240.
        if(aspectRec > aspectImage){
            fitCropHeight = (int) (mImageHeight / mCurrentScale);
            fitCropWidth = (int) (fitCropHeight * aspectRec);
        } else {
            fitCropWidth = (int) (mImageWidth / mCurrentScale);
            fitCropHeight = (int) (fitCropWidth / aspectRec);
        }

        // The crop is centered on mCenterX and mCenterY with no bounds check; adjustCenter is what
        // keeps it inside the image.
        mRectSrc.left = mCenterX - fitCropWidth/2;
        mRectSrc.top = mCenterY - fitCropHeight/2;
        mRectSrc.right = mRectSrc.left+fitCropWidth;
        mRectSrc.bottom = mRectSrc.top + fitCropHeight;
    }

    /**
     * this is the maximum value of zoom, the standard is 4
     */
    public void setMaxZoom(float max){
        mCurrentMaxScale = max;
    }

    /**
     * must call this function
     */
    public void SetBitmap(Bitmap bitmap)
    {
        if(bitmap == null){
            return;
        }
        // The lock is on the class object, so frames for every instance are serialized against
        // each other and against touch handling.
        synchronized (MySurfaceView.class) {
            mBitmap = bitmap;
            // Layout is reset only when the frame size changes, so frames of the same size keep
            // the user's zoom and pan.
            if(mImageHeight != bitmap.getHeight() || mImageWidth != mBitmap.getWidth()){
                mImageHeight = mBitmap.getHeight();
                mImageWidth = mBitmap.getWidth();
                init();
            }

            showBitmap();
        }
    }

    private void showBitmap(){
        synchronized (MySurfaceView.class) {
            // lockCanvas yields null while the surface is not ready, and then the frame is
            // skipped.
            m_canvas = mSurHolder.lockCanvas();
            if (m_canvas == null || mBitmap == null) {
                return;
            }

            if (!Apps.mIsNeedAccelerator) {
                // Mirroring here builds a new flipped bitmap for every frame. Rotation by mDegree
                // is applied only in this branch; the plain branch below draws without rotating.
                if (MainActivity.angle) {
                    int width = mBitmap.getWidth();
                    int height = mBitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1, 1);
                    Bitmap bitmap2 = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
                    m_canvas.drawColor(Color.BLACK);
                    m_canvas.rotate(mDegree, mRectDes.centerX(), mRectDes.centerY());
                    m_canvas.drawBitmap(bitmap2, mRectSrc, mRectDes, null);
                } else {
                    m_canvas.drawColor(Color.BLACK);
                    m_canvas.drawBitmap(mBitmap, mRectSrc, mRectDes, null);
                }

            } else {
                // The circle is centered on the view, with a radius of half the view height.
                Path p = new Path();
                float cx = getWidth() / 2;
                float cy = getHeight() / 2;
                float radius = getHeight() / 2;
                p.addCircle(cx, cy, radius, Path.Direction.CCW);

                if (MainActivity.angle) {
                    // Mirrors the whole canvas horizontally about the view center, instead of
                    // copying the bitmap.
                    m_canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
                }

                // The clipPath overload that takes a Region.Op is deprecated from API 26, so newer
                // versions use the single-argument form, which intersects.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    m_canvas.clipPath(p);
                } else {
                    m_canvas.clipPath(p, Region.Op.REPLACE);
                }

                m_canvas.drawColor(Color.BLACK);
                m_canvas.rotate(mDegree, mRectDes.centerX(), mRectDes.centerY());
                m_canvas.drawBitmap(mBitmap, mRectSrc, mRectDes, null);
            }
            // unlock canvas
            mSurHolder.unlockCanvasAndPost(m_canvas);

        }
    }



    private void dragAction( MotionEvent event){
        synchronized (MySurfaceView.class){
            PointF curPoint = new PointF();
            curPoint.set(event.getX(), event.getY());

            // Each coordinate is truncated before subtracting, so the deltas are whole pixels.
            int moveX =(int) curPoint.x-(int)mStartPoint.x;
            int moveY =(int) curPoint.y-(int)mStartPoint.y;

            // The current point replaces the start point, so each move applies only the change
            // since the previous event.
            mStartPoint = curPoint;

            // Subtracting makes the image follow the finger: moving right by 10 px shifts the crop
            // 10 px to the left in the image.
            mCenterX -= moveX;
            mCenterY -= moveY;

            adjustCenter();
            showBitmap();
        }
    }

    private void zoomAction(MotionEvent event){
        synchronized (MySurfaceView.class) {
            float newDist = spacing(event);
            Log.e("newDist", "newDist" + newDist);

            // The ratio is taken against the previous spacing, so the scale changes step by step;
            // spacing from 200 to 220 px gives 1.1, turning a scale of 2 into 2.2.
            float zoom = newDist / mStartDistance;

            mStartDistance = newDist;

            mCurrentScale *= zoom;
            mCurrentScale = Math.max(MIN_ZOOM_SCALE, Math.min(mCurrentScale, mCurrentMaxScale));

            // In portrait the lower bound is PORTRAIT_MIN_SCALE instead of 1.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mCurrentScale < PORTRAIT_MIN_SCALE) {
                    mCurrentScale = PORTRAIT_MIN_SCALE;
                }
                Log.e("mCurrentScale", "mCurrentScale" + mCurrentScale);
            }

            // calcRect resizes the crop around the current center, and adjustCenter then slides it
            // back inside the image before the redraw.
            calcRect();
            adjustCenter();
            showBitmap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The gesture detector gets every event first, so taps are recognized whatever the switch
        // below does.
        this.mGestureDetectorCompat.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                mStartPoint.set(event.getX(), event.getY());
                mStatus = DRAG;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // dragging and zooming are disabled
                if(mStatus == DRAG || event.getPointerCount() == 1) {
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                float newDist = spacing(event);
                // Two fingers 10 px apart or less do not enter ZOOM; the threshold also keeps the
                // spacing that zoomAction divides by above 10.
                if (newDist > 10f)
                {
                    mStatus = ZOOM;
                    mStartDistance = newDist;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:{
                // Resetting to NONE on any lift lets onSingleTapConfirmed act on the tap.
                mStatus = NONE;
                break;
            }
        }
        // Returning true keeps this view receiving the rest of the touch sequence.
        return true;
    }

    public void setRotate(float ang){
        Log.e("setRotate",ang+"");
        // The stored angle is offset by -90, so 90 becomes 0 and 180 becomes 90; it takes effect
        // on the next drawn frame.
        mDegree = ang - 90;
    }
    public int getRotate(){
        // The cast truncates toward zero, so -0.5 returns 0.
        return (int)mDegree;
    }
    private float spacing(MotionEvent event)
    {
        // Needs a second pointer at index 1, so it is called only from ACTION_POINTER_DOWN.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        synchronized (MySurfaceView.class){

            // Covers the full surface for now; init then recomputes it through calcRect.
            mRectDes.set(0, 0, width, height);

            CommonUtils.getScreenWidth(getContext());
            CommonUtils.getScreenHeight(getContext());
            // In portrait the width and height are swapped before layout, so calcRect fits the
            // image against the rotated dimensions.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mSurfaceHeight = width;
                mSurfaceWidth = height;
            }else{
                mSurfaceHeight = height;
                mSurfaceWidth = width;
            }
            // Every surface change resets zoom and center to their initial values.
            init();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("onDoubleTap", "" + "onDoubleTap");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.d("onDoubleTap", "" + "onFling");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The layout toggles only when no touch status is active and StreamSelf.mVideoFormat
            // is positive; setLayout must have been called before a tap reaches this point.
            if(mStatus == NONE && StreamSelf.mVideoFormat > 0) {
                if (isDisplay) {
                    mRightLayout.setVisibility(View.GONE);
                    isDisplay = false;
                } else {
                    mRightLayout.setVisibility(View.VISIBLE);
                    isDisplay = true;
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
