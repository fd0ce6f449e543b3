/*
 * Renders a GLSurfaceView effect in two passes each frame. First comes a full-screen quad whose
 * shader receives the screenshot texture, surface size, elapsed time, corner ratios and direction.
 * Then up to 2000 point particles are drawn additively with one instanced call. onSurfaceCreated
 * loads shader sources, links both programs, uploads the screenshot and sets up attribute state;
 * onSurfaceChanged records size, rotation and aspect ratio; onDrawFrame advances the clock only
 * after startAnim. Particle state lives in parallel per-slot arrays that processParticles ages and
 * respawns and updateParticlesBuffer copies to GPU buffers every frame.
 */
package com.dorbebex.mage.effects.hnmagicsidebareffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.WindowManager;

import com.dorbebex.mage.effects.R;
import com.dorbebex.mage.effects.common.ShaderUtils;
import com.dorbebex.mage.effects.common.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.security.SecureRandom;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MagicSidebarRender implements GLSurfaceView.Renderer {

    private final String TAG = "MagicSidebarRender";

    /**
     * Animation clock in seconds. startAnim resets it to 0, and onDrawFrame advances it by the
     * wall-clock gap between frames; particle start times and lifetimes are measured against it.
     */
    private float mTime = 0.0F;

    /**
     * Wall-clock milliseconds of the previous frame. It is set in onSurfaceCreated and on every
     * frame whether or not the animation has started.
     */
    private long mTimeStampPre = 0;

    /**
     * GLSL sources read from raw resources in onSurfaceCreated; the first pair builds
     * mRenderProgram, the particle pair builds mParticleProgram.
     */
    private String mFragmentShader;

    private String mVertexShader;

    private String mVertexParticleShader;

    private String mFragmentParticleShader;

    private Context mContext;

    private int mParticleProgram;

    /**
     * Names of the three GL array buffers holding per-particle position, colour and size;
     * initParticleShader sizes them and updateParticlesBuffer rewrites them in full each frame.
     */
    private int mPositionBufferId;

    private int mColorBufferId;

    private int mSizeBufferId;

    /**
     * Per-corner radius as a fraction of half the screen width, written by setRoundedCorners and
     * sent to the quad shader as uCornorRatio; each entry defaults to 0.2.
     */
    private float[] mCornorRatio = {0.2F, 0.2F, 0.2F, 0.2F};

    // 边光方向，1-向内显示，-1-向外显示
    private float mDirection = 1.0F;

    // max particle num
    private static final int MAX_NUM_PARTICLES = 2000;

    /**
     * Three floats per slot, of which generateParticles writes the first two while the third stays
     * 0. With mColorArr and mSizeArr it is the only particle state copied to the GPU; the other
     * arrays are CPU-side bookkeeping.
     */
    private final float[] mPositionArr = new float[MAX_NUM_PARTICLES * 3];

    /**
     * RGBA per slot; RGB is fixed at spawn, while alpha starts at 0 and is recomputed each frame
     * from the slot's age.
     */
    private final float[] mColorArr = new float[MAX_NUM_PARTICLES * 4];

    /**
     * Peak alpha per slot, drawn from [0, 1) at spawn and scaled by the fade-in factor in
     * processParticles.
     */
    private final float[] mParticleAlpha = new float[MAX_NUM_PARTICLES];

    private final float[] mSizeArr = new float[MAX_NUM_PARTICLES];

    /**
     * Spawn time per slot on the mTime clock. Start times and lives all begin at 0, so every slot
     * reaches generateParticles on the first frame after startAnim.
     */
    private final float[] mStartTimeArr = new float[MAX_NUM_PARTICLES];

    private final float[] mLifeArr = new float[MAX_NUM_PARTICLES];

    /**
     * Two floats per slot: a unit direction toward the origin times a speed in [0, 0.1), later
     * scaled by mParticleSpeed and the frame delta.
     */
    private final float[] mVelocityArr = new float[MAX_NUM_PARTICLES * 2];

    private final float[] mMaxSizeArr = new float[MAX_NUM_PARTICLES];

    private FloatBuffer mPositionBuffer;

    private FloatBuffer mColorBuffer;

    private FloatBuffer mSizeBuffer;

    /**
     * Source of colour, alpha, size and life choices; spawn positions come from mRandom instead.
     */
    private Random mSecureRandom;

    /**
     * Screenshot texture name, 0 when no usable bitmap was present at onSurfaceCreated; draw binds
     * it to unit 1.
     */
    private int mScreenTexture;

    private int mUCornorRatioHandle;

    private int mSScreenTextureHandle;

    private int mRenderProgram;

    private int maPositionHandle;

    private int maTexCoordHandle;

    private int mUSceneHandle;

    private int mUTimeHandle;

    private int mUDirectionHandle;

    private Bitmap mScreenshot;

    private FloatBuffer mVertexBuffer;

    /**
     * Six vertices of five floats each (x, y, z, u, v) forming two triangles that cover clip space
     * from -1 to 1, with v = 1 along the top edge; read with a 20-byte stride.
     */
    private float[] vertices = {1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F, -1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F, -1.0F, -1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 1.0F, 0.0F,
        0.0F, 1.0F};

    private float mWidth = 0.0F;   // 手机屏幕宽

    private float mHeight = 0.0F;   // 手机屏幕长

    private boolean mAnimStartFlag = false;   // 外部调用开始动画后置true

    private boolean mBigParticle = true;  // 表示0.5s后需要通过小粒子启动动画

    /**
     * Tint choices; generateParticles uses one of these four for about 30% of spawns and white for
     * the rest.
     */
    private final float[][] mParticleColor = {{0.0F, 0.4078F, 0.9804F}, {0.0F, 1.0F, 0.851F}, {0.0F, 0.5686F, 1.0F}, {0.3647F, 0.0F, 1.0F}};

    // 粒子速度
    private float mParticleSpeed = 8.0F;

    // 旋转角度类型
    private enum DisplayOrientation {
        /**
         * Ordinals do not follow Display rotation values; setRotateInfo maps them explicitly, and
         * generateRandomPosition only distinguishes BOTTOM/UP from LEFT/RIGHT.
         */
        BOTTOM, LEFT, UP, RIGHT
    }

    // 横竖屏信息
    private DisplayOrientation mDisplayOrientation = DisplayOrientation.BOTTOM;

    // 纵横比
    private float mAspectRatio = 0.0F;

    /**
     * Two separate SecureRandom instances: mSecureRandom feeds particle attributes and mRandom
     * feeds spawn positions.
     */
    public MagicSidebarRender(Context context) {
        mContext = context;
        Random random = new SecureRandom();
        mSecureRandom = random;
        mRandom = new SecureRandom();
    }

    /**
     * Compiles both stages through ShaderUtils.loadShader and links them, returning 0 if either
     * stage fails to compile or linking fails. Any shader that compiled is deleted before
     * returning; GL only flags attached shaders for deletion, so a linked program keeps working.
     */
    private int createProgram(String vertexShader, String fragmentShader) {  // 创建程序
        int vertexShaderHandle = ShaderUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        Log.i(TAG, "vertexShader = " + vertexShaderHandle);
        if (vertexShaderHandle == 0) {
            return 0;
        }
        int fragmentShaderHandle = ShaderUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        Log.i(TAG, "fragmentShader = " + fragmentShaderHandle);
        if (fragmentShaderHandle == 0) {
            GLES20.glDeleteShader(vertexShaderHandle);
            return 0;
        }
        int mProgram = GLES20.glCreateProgram();
        if (mProgram != 0) {
            GLES20.glAttachShader(mProgram, vertexShaderHandle);
            GLES20.glAttachShader(mProgram, fragmentShaderHandle);
            GLES20.glLinkProgram(mProgram);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.d(TAG, "link program error");
                GLES20.glDeleteProgram(mProgram);
                mProgram = 0;
            }
        }
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);
        return mProgram;
    }

    /**
     * Draws the full-screen quad. Attribute pointers were set once in initLightVertexData and are
     * not rebound here, and the blend function in effect is the SRC_ALPHA, ONE pair set in
     * onSurfaceCreated and drawParticles.
     */
    private void draw() {   // 光幕绘制
        GLES20.glUseProgram(mRenderProgram);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUniform2f(mUSceneHandle, mWidth, mHeight);
        GLES20.glUniform1f(mUTimeHandle, mTime);
        GLES20.glUniform4fv(mUCornorRatioHandle, 1, mCornorRatio, 0);
        GLES20.glUniform1f(mUDirectionHandle, mDirection);

        // The screenshot is bound to texture unit 1 and the sampler uniform is pointed at that
        // same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mScreenTexture);
        GLES20.glUniform1i(mSScreenTextureHandle, 1);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

    /**
     * Steps the simulation from pre to time, uploads the arrays, then draws one point per
     * instance. Divisor 1 on attributes 2, 3 and 4 makes instance i read slot i of each buffer, so
     * 2000 instances cover all slots. Additive blending makes overlapping particles brighten.
     */
    private void drawParticles(float pre, float time) { // 粒子绘制

        updateParticlesBuffer(pre, time);

        GLES20.glUseProgram(mParticleProgram);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        GLES30.glDrawArraysInstanced(GLES20.GL_POINTS, 0, 1, MAX_NUM_PARTICLES);

        // Blending is turned off after the particles; draw turns it back on at the start of the
        // next frame.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Respawns a slot at the given time with an edge position, colour, peak alpha, lifetime,
     * maximum size and inward velocity. Slots below 200 are large and long-lived (life 1.5 s, size
     * 21.5 up to 30.1); the rest live 0.3 to 0.5 s with size 15 up to 21.
     */
    private void generateParticles(int index, float time) {  // 粒子重新生成

        // Once mBigParticle is false, the first tenth of the slots (200) are never respawned.
        // Their start time is not reset, so this early return repeats on every frame and those
        // particles stay hidden with zero size and alpha.
        if (!mBigParticle && index < MAX_NUM_PARTICLES / 10) {
            mSizeArr[index] = 0.0F;
            mColorArr[index * 4 + 3] = 0.0F;
            return;
        }

        float[] randomLocation = generateRandomPosition();
        mPositionArr[3 * index] = randomLocation[0];
        mPositionArr[3 * index + 1] = randomLocation[1];
        mStartTimeArr[index] = time;

        // nextFloat is in [0, 1), so the index is 0 to 3 and stays inside mParticleColor.
        int selected_color = (int) (mSecureRandom.nextFloat() * 4);
        if (mSecureRandom.nextFloat() < 0.3F) {
            mColorArr[index * 4] = mParticleColor[selected_color][0];
            mColorArr[index * 4 + 1] = mParticleColor[selected_color][1];
            mColorArr[index * 4 + 2] = mParticleColor[selected_color][2];
        } else {
            mColorArr[index * 4] = 1.0F;
            mColorArr[index * 4 + 1] = 1.0F;
            mColorArr[index * 4 + 2] = 1.0F;
        }
        // Alpha starts at 0 and processParticles fades it in from the next frame onward.
        mColorArr[index * 4 + 3] = 0.0F;
        mParticleAlpha[index] = mSecureRandom.nextFloat();

        float distanceFromCenter = (float) Math.sqrt(mPositionArr[3 * index] * mPositionArr[3 * index] + mPositionArr[3 * index + 1] * mPositionArr[3 * index + 1]);
        float speed;
        if (index < MAX_NUM_PARTICLES / 10) {
            speed = 0.1F * mSecureRandom.nextFloat();
            mLifeArr[index] = 1.5F;
            mMaxSizeArr[index] = 4.3F * (5.0F + 2.0F * mSecureRandom.nextFloat());
        } else {
            speed = 0.1F * mSecureRandom.nextFloat();
            mLifeArr[index] = 0.3F + 0.2F * mSecureRandom.nextFloat();
            mMaxSizeArr[index] = 3.0F * (5.0F + 2.0F * mSecureRandom.nextFloat());
        }
        // Dividing by the distance gives a unit vector toward the origin, so velocity length
        // equals speed. E.g. position (0.9, 0.3) has distance about 0.949, and speed 0.05 gives
        // velocity about (-0.0474, -0.0158).
        mVelocityArr[2 * index] = -speed * mPositionArr[3 * index] / distanceFromCenter;
        mVelocityArr[2 * index + 1] = -speed * mPositionArr[3 * index + 1] / distanceFromCenter;
        // Size starts at its maximum; processParticles then scales it by an age-based factor.
        mSizeArr[index] = mMaxSizeArr[index];
    }

    /**
     * Used only by generateRandomPosition.
     */
    private SecureRandom mRandom;

    /**
     * Returns a point in clip-space units inside a thin band along the screen edge. With 30%
     * chance, one coordinate is 0.9 to 1.0 in magnitude and the other spans the inner range.
     * Otherwise the other axis is uniform over [-1, 1] and the point lies in a band scaled by
     * mAspectRatio (BOTTOM/UP) or its inverse (LEFT/RIGHT). The value named positionY is returned
     * first and stored as the first coordinate.
     */
    private float[] generateRandomPosition() {
        // 1为侧边
        int randomStripFlag = mRandom.nextFloat() < 0.3F ? 1 : 0;

        float positionX;
        float positionY;

        if (mDisplayOrientation != DisplayOrientation.BOTTOM && mDisplayOrientation != DisplayOrientation.UP) {
            if (randomStripFlag != 0) {   // 选择在侧边随机
                // With mAspectRatio 0.5, 0.1 / 0.5 = 0.2, so positionX spans [-0.8, 0.8] and the
                // else branch fills the bands from 0.8 to 1.0 in magnitude.
                positionX = -(1.0F - 0.1F / mAspectRatio) + (1.0F - 0.1F / mAspectRatio) * 2.0F * mRandom.nextFloat();
                boolean isTop = mRandom.nextBoolean();
                float random = mRandom.nextFloat() * 0.1F;
                // isTop only picks the sign; the magnitude lies between 0.9 and 1.0.
                positionY = isTop ? -0.9F - random : (0.9F + random);
            } else {
                positionY = -1.0F + 2.0F * mRandom.nextFloat();
                boolean isLeft = mRandom.nextBoolean();

                if (isLeft) {
                    positionX = -(1.0F - 0.1F / mAspectRatio) - 0.1F / mAspectRatio * mRandom.nextFloat();
                } else {
                    positionX = 1.0F - 0.1F / mAspectRatio + 0.1F / mAspectRatio * mRandom.nextFloat();
                }
            }
        } else {
            if (randomStripFlag != 0) {
                // With mAspectRatio 2, 1 - 0.1 * 2 = 0.8, so positionY spans [-0.8, 0.8], stopping
                // short of the 0.8-to-1.0 bands that the else branch fills.
                positionY = -(1.0F - 0.1F * mAspectRatio) + (1.0F - 0.1F * mAspectRatio) * 2.0F * mRandom.nextFloat();
                boolean isTop = mRandom.nextBoolean();
                float random2 = mRandom.nextFloat() * 0.1F;
                positionX = isTop ? -0.9F - random2 : (0.9F + random2);
            } else {
                positionX = -1.0F + 2.0F * mRandom.nextFloat();
                boolean isLeft = mRandom.nextBoolean();

                if (isLeft) {
                    positionY = -(1.0F - 0.1F * mAspectRatio) - 0.1F * mAspectRatio * mRandom.nextFloat();
                } else {
                    positionY = 1.0F - 0.1F * mAspectRatio + 0.1F * mAspectRatio * mRandom.nextFloat();
                }
            }
        }
        return new float[]{positionY, positionX};
    }

    /**
     * Runs on the GL thread when the surface is created and builds everything onDrawFrame uses:
     * programs, buffers, attribute state and the screenshot texture. If the surface is created
     * again after a first upload, that bitmap has been recycled, so loadBitmapTexture yields 0.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i(TAG, "onSurfaceCreated");
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        mTimeStampPre = System.currentTimeMillis();   // 初始调用会发生渲染

        // 加载shader脚本
        mFragmentShader = ShaderUtils.loadFromRawFile(mContext, R.raw.magicsidebar_fragment);
        mVertexShader = ShaderUtils.loadFromRawFile(mContext, R.raw.common_vertex);
        mVertexParticleShader = ShaderUtils.loadFromRawFile(mContext, R.raw.astr_particle_vertex);
        mFragmentParticleShader = ShaderUtils.loadFromRawFile(mContext, R.raw.sidebar_particle_fragment);

        initShader(); // 初始化shader绑定
        // This blend state is still in effect for the first quad draw.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
    }

    /**
     * 接收角点相关信息用于渲染光幕边框，参数分别为四个角点的曲率半径,角点顺序：左下，右下，右上，左上
     *
     * @param radius 4个角点的半径
     * @param width  手机屏幕宽
     */
    public void setRoundedCorners(float[] radius, float width) {
        // Width must be positive. Radii are copied in order, so at most four entries fit and fewer
        // leave the rest at their defaults; a non-positive radius stops the loop with earlier
        // entries already stored. E.g. radius 100 on width 1080 gives 200 / 1080, about 0.185.
        if (width <= 0.0F) {
            Log.e(TAG, "Wrong width information setting");
            return;
        }

        // 存储半径信息
        int i = 0;   // 遍历
        for (float len : radius) {
            if (len <= 0.0F) {
                Log.e(TAG, "Wrong corner radius information setting");
                return;
            }
            mCornorRatio[i] = len * 2 / width;
            i++;
        }
    }

    /**
     * 接收截屏bitmap图像用于作为渲染纹理
     *
     * @param bp 截屏bitmap
     */
    public void setScreenshot(Bitmap bp) {
        // Only keeps the reference; onSurfaceCreated uploads and recycles it, so a bitmap set
        // later is not used until the surface is created again.
        if (bp == null || bp.isRecycled()) {
            Log.e(TAG, "Screenshot is null or recycled");
            return;
        }
        mScreenshot = bp;
    }

    /**
     * Records the surface size in pixels, the display rotation and mAspectRatio = height / width;
     * e.g. 1080 by 2340 gives about 2.17, which sizes the edge bands in generateRandomPosition.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {  // 坐标系变化时，根据不同旋转类型调整显示方式
        GLES20.glViewport(0, 0, width, height);  // width,height 代表屏幕宽度和高度
        mWidth = width;  // 设置屏幕长宽
        mHeight = height;

        // 根据屏幕方向调整显示，获取旋转角度
        int ro = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        setRotateInfo(ro);

        // 计算纵横比
        mAspectRatio = mHeight / mWidth;
        Log.i(TAG, "onSurfaceChanged height: " + mHeight + "width: " + mWidth);
    }

    /**
     * Maps Display.getRotation values 0 to 3 (0, 90, 180 and 270 degrees) to DisplayOrientation;
     * any other value falls back to BOTTOM.
     */
    private void setRotateInfo(int Rotate) {  // 获取现在设备的旋转方向
        DisplayOrientation direO;
        switch (Rotate) {
            case 0: {
                direO = DisplayOrientation.BOTTOM;
                break;
            }
            case 1: {
                direO = DisplayOrientation.RIGHT;
                break;
            }
            case 2: {
                direO = DisplayOrientation.UP;
                break;
            }
            case 3: {
                direO = DisplayOrientation.LEFT;
                break;
            }
            default: {
                Log.e(TAG, "setDisplayOrientation failed: invaild displayOrientation input");
                direO = DisplayOrientation.BOTTOM;
                break;
            }
        }
        mDisplayOrientation = direO;
        Log.i(TAG, "setDisplayOrientation: " + mDisplayOrientation);
    }

    /**
     * Per-frame step. preTime keeps the previous clock so processParticles can measure the frame
     * delta. The quad is drawn on every frame, including before startAnim while mTime stays
     * unchanged.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        long currentTimeStamp = System.currentTimeMillis();   //重绘时生成新的时间戳
        long timeRecord = mTimeStampPre;
        float preTime = mTime;

        // timeRecord is set in onSurfaceCreated, so the zero check only blocks a frame drawn
        // before it. E.g. 16 ms after the previous frame, mTime rises by 0.016.
        if (timeRecord != 0 && mAnimStartFlag) {
            mTime = ((float)(currentTimeStamp - timeRecord)) * 0.001F + preTime;
            // powTime clamps elapsed time to 1.5 s and maps it to [0, 1], so 0.75 s gives 0.5. It
            // is passed with 3 and 1 to Utils.mix to set the multiplier used when moving
            // particles.
            float powTime = Math.min(1.5F, mTime) / 1.5F;

            mParticleSpeed = Utils.mix(3.0F, 1.0F, powTime);
            if (mTime > 0.5F) {   // 0.5s后不再生成大粒子
                mBigParticle = false;
            }
        }
        // Updated even before startAnim, so the first animated step spans only one frame gap and
        // not the time since surface creation.
        mTimeStampPre = currentTimeStamp;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); // 清除屏幕
        draw();

        drawParticles(preTime, mTime);
    }

    /**
     * initLightVertexData reads the attribute handles that initLightShader looks up, so that call
     * has to come first.
     */
    private void initShader() {
        initLightShader();
        initLightVertexData();
        initParticleShader();
    }

    /**
     * Links the quad program and looks up its attributes and uniforms by name; a name the shader
     * lacks yields -1. The screenshot is uploaded here, once, with clamp-to-edge wrapping.
     */
    private void initLightShader() {
        mRenderProgram = createProgram(mVertexShader, mFragmentShader);
        maPositionHandle = GLES20.glGetAttribLocation(mRenderProgram, "aPosition");

        maTexCoordHandle = GLES20.glGetAttribLocation(mRenderProgram, "aTexCoord");

        // 相关信息交换，用于光幕绘制
        mUSceneHandle = GLES20.glGetUniformLocation(mRenderProgram, "uScene");
        mUTimeHandle = GLES20.glGetUniformLocation(mRenderProgram, "uTime");
        mUCornorRatioHandle = GLES20.glGetUniformLocation(mRenderProgram, "uCornorRatio");
        mUDirectionHandle = GLES20.glGetUniformLocation(mRenderProgram, "uDirection");
        mSScreenTextureHandle = GLES20.glGetUniformLocation(mRenderProgram, "sScreenTexture");
        mScreenTexture = loadBitmapTexture(mScreenshot, false, 1, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Copies the quad into a direct native-order buffer and points position (3 floats at offset 0)
     * and texture coordinate (2 floats from float 3) at it with a 20-byte stride. GL reads this
     * client memory at each draw, so mVertexBuffer must stay referenced.
     */
    private void initLightVertexData() {
        this.mVertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mVertexBuffer.put(vertices);
        this.mVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, this.mVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.maPositionHandle);

        this.mVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(this.maTexCoordHandle, 2, GLES20.GL_FLOAT, false, 20, this.mVertexBuffer);
        GLES20.glEnableVertexAttribArray(this.maTexCoordHandle);
    }

    /**
     * 按封装调用这一函数表示进入设置阶段，外部触发动画开始
     */
    public void startAnim() {
        // Repeat calls are ignored. Resetting mTime restarts particle ages and the speed curve
        // from zero, while mTimeStampPre is left as it is.
        if (mAnimStartFlag) {
            return;
        }
        mAnimStartFlag = true;
        mTime = 0.0F;
    }

    /**
     * Creates the particle program and three GL buffers sized for all slots with no initial data.
     * Attributes use the fixed locations 2, 3 and 4, which are not looked up from the program, and
     * divisor 1 makes each advance once per instance.
     */
    private void initParticleShader() {
        mParticleProgram = createProgram(mVertexParticleShader, mFragmentParticleShader);

        int[] buffers = new int[3];
        GLES20.glGenBuffers(3, buffers, 0);
        mPositionBufferId = buffers[0];
        mColorBufferId = buffers[1];
        mSizeBufferId = buffers[2];
        // 坐标
        ByteBuffer vbb = ByteBuffer.allocateDirect(mPositionArr.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mPositionBuffer = vbb.asFloatBuffer();
        mPositionBuffer.put(mPositionArr);
        mPositionBuffer.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mPositionBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mPositionArr.length * 4, null, GLES20.GL_DYNAMIC_DRAW);

        // 颜色
        vbb = ByteBuffer.allocateDirect(mColorArr.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mColorBuffer = vbb.asFloatBuffer();
        mColorBuffer.put(mColorArr);
        mColorBuffer.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mColorBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mColorArr.length * 4, null, GLES20.GL_DYNAMIC_DRAW);

        // 大小
        vbb = ByteBuffer.allocateDirect(mSizeArr.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mSizeBuffer = vbb.asFloatBuffer();
        mSizeBuffer.put(mSizeArr);
        mSizeBuffer.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mSizeBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mSizeArr.length * 4, null, GLES20.GL_DYNAMIC_DRAW);

        // Bind to the program.
        GLES20.glEnableVertexAttribArray(2);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mPositionBufferId);
        // Stride is 12 bytes, three floats per slot; colour below uses 16 bytes (four floats) and
        // size 4 bytes.
        GLES20.glVertexAttribPointer(2, 3, GLES20.GL_FLOAT, false, 3 * 4, 0);

        GLES20.glEnableVertexAttribArray(3);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mColorBufferId);
        GLES20.glVertexAttribPointer(3, 4, GLES20.GL_FLOAT, false, 4 * 4, 0);

        GLES20.glEnableVertexAttribArray(4);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mSizeBufferId);
        GLES20.glVertexAttribPointer(4, 1, GLES20.GL_FLOAT, false, 4, 0);

        GLES30.glVertexAttribDivisor(2, 1);
        GLES30.glVertexAttribDivisor(3, 1);
        GLES30.glVertexAttribDivisor(4, 1);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Creates a 2D texture from a bitmap and returns its name, or 0 if none is generated or the
     * bitmap is null or recycled, freeing the name then. The min filter uses mipmaps, which the
     * hasBorder false path generates; that path also recycles the bitmap. With hasBorder true,
     * RGBA32F storage of width and height times levels is allocated without pixels.
     */
    private int loadBitmapTexture(Bitmap bitLoader, boolean hasBorder, int levels, int clampPartn) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int saveId = textures[0];
        if (saveId == 0) {
            Log.e(TAG, "Could not generate a new OpenGL texture");
            return 0;
        } else {
            if (bitLoader == null || bitLoader.isRecycled()) {
                GLES20.glDeleteTextures(1, textures, 0);
                return 0;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, saveId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, clampPartn);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, clampPartn);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            if (hasBorder) {
                GLES30.glTexStorage2D(GLES20.GL_TEXTURE_2D, 1, GLES30.GL_RGBA32F, bitLoader.getWidth() * levels, bitLoader.getHeight() * levels);
            } else {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitLoader, 0);
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);  // 生成mip贴图
                bitLoader.recycle(); // 回收位图资源
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            return textures[0];
        }

    }

    /**
     * Runs processParticles only after startAnim, then rewrites all three GL buffers in full. Each
     * put of a whole array moves the position to the limit, so position(0) lets glBufferSubData
     * read from the start and keeps the next frame's put from overflowing.
     */
    private void updateParticlesBuffer(float prevSecond, float second) {
        if (mAnimStartFlag) {
            processParticles(0, MAX_NUM_PARTICLES, prevSecond, second);
        }

        mPositionBuffer.put(mPositionArr);
        mPositionBuffer.position(0);

        mColorBuffer.put(mColorArr);
        mColorBuffer.position(0);

        mSizeBuffer.put(mSizeArr);
        mSizeBuffer.position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mPositionBufferId);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, mPositionArr.length * 4, mPositionBuffer);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mColorBufferId);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, mColorArr.length * 4, mColorBuffer);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mSizeBufferId);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, mSizeArr.length * 4, mSizeBuffer);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Advances slots in [particleIndexLow, particleIndexHigh). A slot whose age reaches its life
     * is respawned at second and not moved this frame; otherwise size and alpha follow its age and
     * it moves by velocity times mParticleSpeed times the frame delta. A start time later than
     * second skips the slot.
     */
    private void processParticles(int particleIndexLow, int particleIndexHigh, float prevSecond, float second) {

        for (int index = particleIndexLow; index < particleIndexHigh; index++) {
            float deltaSecond = second - prevSecond;
            float seq_life = second - mStartTimeArr[index];

            if (seq_life < 0) {
                continue;
            }

            if (seq_life >= mLifeArr[index]) {
                generateParticles(index, second);
            } else {
                float size;
                if (index < MAX_NUM_PARTICLES / 10) {
                    // Large particles keep full size until age 1.0 s, then shrink over 0.33 * 1.5,
                    // about 0.5 s; e.g. age 1.25 gives 1 - 0.25 / 0.495, about 0.49. Alpha reaches
                    // its peak near 1.0 s (0.67 * 1.5).
                    size = Math.min(1.0F, Math.max(0.0F, 1.0F - (seq_life - 1.0F) / (0.33F * mLifeArr[index])));

                    mSizeArr[index] = mMaxSizeArr[index] * size;

                    // 根据生命值线性插值
                    mColorArr[index * 4 + 3] = mParticleAlpha[index] * Math.min(1.0F, seq_life / (0.67F * mLifeArr[index]));
                } else {
                    // Small particles shrink linearly over their life and fade in over its first
                    // 30%; e.g. life 0.4 s at age 0.06 gives size factor 0.85 and alpha factor
                    // 0.5.
                    size = (1.0F - seq_life / mLifeArr[index]);

                    mSizeArr[index] = mMaxSizeArr[index] * Math.max(0.0F, size);

                    // 根据生命值线性插值
                    mColorArr[index * 4 + 3] = mParticleAlpha[index] * Math.min(1.0F, seq_life / (0.3F * mLifeArr[index]));
                }
                // 根据时间戳对粒子进行平移
                mPositionArr[3 * index] += mVelocityArr[2 * index] * mParticleSpeed * deltaSecond;
                mPositionArr[3 * index + 1] += mVelocityArr[2 * index + 1] * mParticleSpeed * deltaSecond;
            }
        }
    }

}
