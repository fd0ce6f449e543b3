/*
 * Keeps up to 20 unselected and 2 selected balls and copies their centres into flat x,y float
 * arrays. On each draw it pushes those arrays, together with counts, radii, colours, the RTL sign
 * and nearest-neighbour data, into a RuntimeShader. The shader becomes the host's RenderEffect and
 * reads the view's content as "uContent". createDot records each tag's index in a map: 0 to 19 for
 * unselected balls and 20 or 21 for selected ones. The tag-based position update resolves that
 * index and moves the matching ball. Mutators only change state, so a draw call must follow for
 * the view to change.
 */
package com.dorbebex.vieweffect.hnfusioneffect;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.util.Log;
import android.view.View;

import com.dorbebex.mage.effects.common.ShaderUtils;
import com.dorbebex.vieweffect.hnvisualeffect.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class NaviPointEffect implements INaviPointEffect {

    /**
     * Also serves as the offset added to selected-ball list positions, so those indexes never
     * collide with unselected ones.
     */
    private static final int MAX_UNSELECTED_BALL_NUM = 20;
    private static final int MAX_SELECTED_BALL_NUM = 2;
    /**
     * Two floats per ball, x at 2*i and y at 2*i+1. mMainPos uses the same layout.
     */
    private static final int UNSELECTED_ARRAY_LENGTH = MAX_UNSELECTED_BALL_NUM * 2;
    private static final float K_STATIC = 0.08F;
    private static final String TAG = "NaviPointEffect";

    /**
     * removeAllBall resets the counts without zeroing these arrays. The shader is told how many
     * leading entries are live through uSelectedNum and uUnselectedNum.
     */
    private final float[] mMainPos;
    private final float[] mMinorPos;

    private Color mSelectedColor1;
    private float mSelectRadius1;
    private Color mSelectedColor2;
    private float mSelectRadius2;
    private Color mUnselectedColor;
    private float mUnselectRadius;
    /**
     * Used until recoverMinorBallAnimation replaces it with a value derived from the radii.
     */
    private float mK = 0.0001F;
    private int mCurrentMainNum;
    private int mCurrentMinorNum;
    private boolean mShouldRtlLayout;
    private boolean mRefresh;
    /**
     * Selects which coordinate the direction test compares: 0 for x, 1 for y. It is set from the
     * last axis-aligned move of a selected ball.
     */
    private int mOrientation;
    /**
     * Set to -1, 0 or 1 by getCurrentToUnSelectedMinDistance. It gives the side of the nearest
     * unselected ball relative to the first selected ball, along the mOrientation axis.
     */
    private float mDirect;
    private float mSecondMinDist;

    private RuntimeShader mNaviPointShader;
    private final String mShaderString;
    private final List<Ball> mMinorBallList;
    private final List<Ball> mMainBallList;
    private final WeakReference<View> mHostView;
    /**
     * A duplicate tag overwrites the earlier mapping, so only the latest ball with that tag can be
     * reached by tag.
     */
    private final Map<String, Integer> mTagIndexMap;

    private static float lengthSquared(float x, float y) {
        return x * x + y * y;
    }

    private float calculateLength(float x, float y) {
        return (float) Math.sqrt(lengthSquared(x, y));
    }

    /**
     * Euclidean distance between two centres; for example, (0,0) and (3,4) gives 5.
     */
    private float calculateDistanceBetweenCenter(float centerX1, float centerY1, float centerX2, float centerY2) {
        return calculateLength(centerX1 - centerX2, centerY1 - centerY2);
    }

    /**
     * A ball's color may be null if it was created before any colour was set; draw substitutes
     * transparent white in that case.
     */
    static class Ball {
        public PointF position;
        public Color color;
        public float radius;
        public String tag;

        public Ball(String tag, PointF position, float radius, Color color) {
            this.tag = tag;
            this.position = position;
            this.radius = radius;
            this.color = color;
        }
    }

    /**
     * Reads the shader source from a raw resource through the host's context. The RuntimeShader is
     * compiled lazily on the first draw.
     */
    public NaviPointEffect(View hostView) {
        mHostView = new WeakReference<>(hostView);
        mShaderString = ShaderUtils.readText(hostView.getContext(), R.raw.navi_point_shader);
        mMinorBallList = new ArrayList<>();
        mMainBallList = new ArrayList<>();
        mMinorPos = new float[UNSELECTED_ARRAY_LENGTH];
        mMainPos = new float[MAX_SELECTED_BALL_NUM * 2];
        mTagIndexMap = new HashMap<>();
        mRefresh = true;
    }

    @Override
    public void cancel() {
        // Only clears mRefresh; calling it again leaves that state unchanged.
        if (!mRefresh) {
            return;
        }
        mRefresh = false;
    }

    @Override
    public int createDot(float centerX, float centerY, float radius, float w, String tag) {
        if (tag == null || tag.isEmpty()) {
            Log.e(TAG, "createDot failed: tag is null or empty");
            return -1;
        }
        // For example, "current_0" becomes a selected ball and "dot_3" an unselected one. A tag of
        // just "_" splits into zero parts and is rejected.
        String[] parts = tag.split("_");
        if (parts.length == 0) {
            Log.e(TAG, "createDot failed: invalid tag format");
            return -1;
        }
        if ("current".equals(parts[0])) {
            if (mMainBallList.size() >= MAX_SELECTED_BALL_NUM) {
                Log.e(TAG, "createDot failed, max selected ball count reached");
                return -1;
            } else {
                int ballCount = mMainBallList.size();
                // The first selected ball sets mSelectRadius1 and the second sets mSelectRadius2.
                // Both are created with mSelectedColor1.
                if (ballCount == 0) {
                    mSelectRadius1 = radius;
                    Log.i(TAG, "mSelectRadius1, radius: " + mSelectRadius1);
                }
                if (ballCount == 1) {
                    mSelectRadius2 = radius;
                    Log.i(TAG, "mSelectRadius2, radius: " + mSelectRadius2);
                }
                Ball selectedBall = new Ball(tag, new PointF(centerX, centerY), radius, mSelectedColor1);
                mMainBallList.add(selectedBall);
                mCurrentMainNum = mMainBallList.size();
                // The slot is the list position, while the returned and mapped index adds 20. The
                // first selected ball is therefore stored at mMainPos[0..1] and returned as 20.
                mMainPos[ballCount * 2] = centerX;
                mMainPos[ballCount * 2 + 1] = centerY;
                mTagIndexMap.put(tag, ballCount + MAX_UNSELECTED_BALL_NUM);
                return ballCount + MAX_UNSELECTED_BALL_NUM;
            }
        } else {
            if (mMinorBallList.size() >= MAX_UNSELECTED_BALL_NUM) {
                Log.e(TAG, "createDot failed, max unselected ball count reached");
                return -1;
            } else {
                // Every unselected dot overwrites the single shared radius, so the last createDot
                // call decides uUnselectRadius.
                mUnselectRadius = radius;
                Log.i(TAG, "mUnselectRadius, radius: " + mUnselectRadius);
                Ball unselectedBall = new Ball(tag, new PointF(centerX, centerY), mUnselectRadius, mUnselectedColor);
                mMinorBallList.add(unselectedBall);
                mCurrentMinorNum = mMinorBallList.size();
                // For example, the third unselected dot gets index 2, and its centre is stored at
                // mMinorPos[4] and mMinorPos[5].
                int ballIndex = mMinorBallList.size() - 1;
                mMinorPos[ballIndex * 2] = centerX;
                mMinorPos[ballIndex * 2 + 1] = centerY;
                mTagIndexMap.put(tag, ballIndex);
                return ballIndex;
            }
        }
    }

    @Override
    public void draw() {
        if (mHostView == null || mHostView.get() == null) {
            Log.e(TAG, "mHostView or mHostView.get() is null");
            return;
        }
        if (mNaviPointShader == null) {
            initShader();
        }
        // Called before any uniform is set, because it also writes mSecondMinDist and mDirect,
        // which are read further down.
        float currentToUnSelectedMinDistance = getCurrentToUnSelectedMinDistance();
        if (mNaviPointShader != null && mHostView.get() != null) {
            int width = mHostView.get().getWidth();
            int height = mHostView.get().getHeight();

            // Sent as 1.0 for right-to-left and -1.0 otherwise.
            int rtlInt = mShouldRtlLayout ? 1 : -1;
            float selectRadius1 = 0;
            float selectRadius2 = 0;
            // Default is white with zero alpha
            Color selectedColor1 = Color.valueOf(0x00FFFFFF);
            Color selectedColor2 = Color.valueOf(0x00FFFFFF);

            List<Ball> mainBalls;
            if (mMainBallList != null) {
                mainBalls = new ArrayList<>(mMainBallList);
            } else {
                mainBalls = new ArrayList<>();
            }
            // With one selected ball, both shader slots get its radius and colour. With none, both
            // keep radius 0 and transparent white.
            if (mainBalls.size() == 1 && mainBalls.get(0) != null) {
                selectRadius1 = mainBalls.get(0).radius;
                selectedColor1 = mainBalls.get(0).color;
                selectRadius2 = selectRadius1;
                selectedColor2 = selectedColor1;
            }
            if (mainBalls.size() == 2 && mainBalls.get(0) != null && mainBalls.get(1) != null) {
                selectRadius1 = mainBalls.get(0).radius;
                selectRadius2 = mainBalls.get(1).radius;
                selectedColor1 = mainBalls.get(0).color;
                selectedColor2 = mainBalls.get(1).color;
            }
            if (selectedColor1 == null) {
                selectedColor1 = Color.valueOf(0x00FFFFFF);
            }
            if (selectedColor2 == null) {
                selectedColor2 = Color.valueOf(0x00FFFFFF);
            }

            Color unselectedColor = Color.valueOf(0x00FFFFFF);
            if (mUnselectedColor != null) {
                unselectedColor = mUnselectedColor;
            }

            mNaviPointShader.setFloatUniform("uResolution", width, height);
            mNaviPointShader.setFloatUniform("uSelectRadius1", selectRadius1);
            mNaviPointShader.setFloatUniform("uSelectRadius2", selectRadius2);
            // Unselected balls share one radius and colour taken from fields, not from their Ball
            // objects.
            mNaviPointShader.setFloatUniform("uUnselectRadius", mUnselectRadius);
            mNaviPointShader.setFloatUniform("uSelectedColor1", selectedColor1.red(),
                    selectedColor1.green(), selectedColor1.blue(), selectedColor1.alpha());
            mNaviPointShader.setFloatUniform("uSelectedColor2", selectedColor2.red(),
                    selectedColor2.green(), selectedColor2.blue(), selectedColor2.alpha());
            mNaviPointShader.setFloatUniform("uUnselectedColor", unselectedColor.red(),
                    unselectedColor.green(), unselectedColor.blue(), unselectedColor.alpha());
            // The whole fixed-size arrays are passed; only the first count pairs hold live balls.
            mNaviPointShader.setFloatUniform("uUnselectedPos", mMinorPos);
            mNaviPointShader.setIntUniform("uUnselectedNum", mCurrentMinorNum);
            mNaviPointShader.setFloatUniform("uSelectedPos", mMainPos);
            mNaviPointShader.setIntUniform("uSelectedNum", mCurrentMainNum);
            mNaviPointShader.setFloatUniform("uShouldRTL", rtlInt);
            mNaviPointShader.setFloatUniform("uK", mK);
            mNaviPointShader.setFloatUniform("uDist", currentToUnSelectedMinDistance);
            mNaviPointShader.setFloatUniform("uSDist", mSecondMinDist);
            mNaviPointShader.setFloatUniform("uDirect", mDirect);
            mNaviPointShader.setFloatUniform("uOri", mOrientation);
            // A new RenderEffect is built on every draw and replaces the view's previous one.
            RenderEffect finalEffect = RenderEffect.createRuntimeShaderEffect(mNaviPointShader, "uContent");
            mHostView.get().setRenderEffect(finalEffect);
        }
    }

    @Override
    public void recoverMinorBallAnimation() {
        // Example: selected radii 10 and 12 with an unselected radius of 5 give min 5, so mK is 5
        // * 0.08 / 12.5 = 0.032.
        mK = Math.min(Math.min(mSelectRadius1, mSelectRadius2), mUnselectRadius) * K_STATIC / 12.5f;
        Log.i(TAG, "recoverMinorBallAnimation, mK: " + mK);
    }

    @Override
    public void removeAllBall() {
        if (mMinorBallList != null) {
            mMinorBallList.clear();
        }
        if (mMainBallList != null) {
            mMainBallList.clear();
        }
        if (mTagIndexMap != null) {
            mTagIndexMap.clear();
        }
        mCurrentMinorNum = 0;
        mCurrentMainNum = 0;
        Log.i(TAG, "removeAllBall");
    }

    @Override
    public void restart() {
        if (mRefresh) {
            return;
        }
        mRefresh = true;
    }

    @Override
    public void setSelectedColor(int selectedColor, float selectRadius) {
        // Sets both selected slots and every existing selected ball, so later draws use this
        // colour whether one or two balls exist.
        mSelectedColor1 = Color.valueOf(selectedColor);
        mSelectRadius1 = selectRadius;
        mSelectedColor2 = Color.valueOf(selectedColor);
        mSelectRadius2 = selectRadius;

        if (mMainBallList == null) {
            Log.e(TAG, "mMainBallList is null");
            return;
        }
        for (int index = 0; index < mMainBallList.size(); index++) {
            if (mMainBallList.get(index) != null) {
                mMainBallList.get(index).color = Color.valueOf(selectedColor);
                mMainBallList.get(index).radius = selectRadius;
            }
        }
    }

    @Override
    public void setSelectedColorByTag(int color, float radius, String tagStr) {
        if (mMainBallList == null) {
            return;
        }

        if (mTagIndexMap == null || !mTagIndexMap.containsKey(tagStr)) {
            return;
        }

        Integer mapIndex = mTagIndexMap.get(tagStr);
        // Only tags that map into the live selected range are accepted. For example, index 21 with
        // two selected balls becomes list index 1. Unselected tags return without any change.
        if (mapIndex != null && mapIndex >= MAX_UNSELECTED_BALL_NUM && mapIndex < MAX_UNSELECTED_BALL_NUM + mCurrentMainNum) {
            mapIndex -= MAX_UNSELECTED_BALL_NUM;
        } else {
            return;
        }
        if (mMainBallList.get(mapIndex) != null) {
            mMainBallList.get(mapIndex).color = Color.valueOf(color);
            mMainBallList.get(mapIndex).radius = radius;
        }
    }

    @Override
    public void setShouldRTL(boolean shouldRtl) {
        mShouldRtlLayout = shouldRtl;
        Log.i(TAG, "setShouldRTL, mShouldRtlLayout: " + mShouldRtlLayout);
    }

    @Override
    public void setUnselectedColor(int unselectedColor, float unselectRadius) {
        // draw reads these shared fields rather than the colour stored in each unselected Ball.
        mUnselectedColor = Color.valueOf(unselectedColor);
        mUnselectRadius = unselectRadius;
    }

    public boolean updateMinorBallPosition(float centerX, float centerY, int index) {
        // Indexes 0 to 19 address unselected balls and 20 to 21 address selected balls, so
        // anything outside 0 to 21 is rejected.
        if (index < 0 || index >= MAX_UNSELECTED_BALL_NUM + MAX_SELECTED_BALL_NUM) {
            Log.e(TAG, "updateMinorBallPosition, index out of range");
            return false;
        }

        if (mMinorBallList != null && index < mMinorBallList.size()) {
            if (mMinorBallList.get(index) != null) {
                mMinorBallList.get(index).position = new PointF(centerX, centerY);
                mMinorPos[index * 2] = centerX;
                mMinorPos[index * 2 + 1] = centerY;
                return true;
            }
        }
        // An index in the gap fails here. For example, index 5 with only three unselected balls is
        // neither a live unselected index nor at least 20.
        if (mMainBallList != null && index >= MAX_UNSELECTED_BALL_NUM && index < mMainBallList.size() + MAX_UNSELECTED_BALL_NUM) {
            index -= MAX_UNSELECTED_BALL_NUM;
        } else {
            Log.e(TAG, "updateMinorBallPosition failed, ball not found");
            return false;
        }
        if (mMainBallList.get(index) == null) {
            Log.e(TAG, "updateMinorBallPosition failed, ball not found");
            return false;
        }
        // An unchanged position returns early, so mOrientation keeps its previous value.
        if (mMainPos[index * 2] == centerX && mMainPos[index * 2 + 1] == centerY) {
            return true;
        }
        mMainBallList.get(index).position = new PointF(centerX, centerY);
        // Compares the old stored centre with the new one. For example, moving from (100,50) to
        // (140,50) keeps y and sets orientation 0. A diagonal move leaves the orientation
        // unchanged.
        if (mMainPos[index * 2 + 1] - centerY == 0) {
            mOrientation = 0;
        } else if (mMainPos[index * 2] - centerX == 0) {
            mOrientation = 1;
        }
        mMainPos[index * 2] = centerX;
        mMainPos[index * 2 + 1] = centerY;
        return true;
    }

    @Override
    public boolean updateMinorBallPosition(float centerX, float centerY, String tagStr) {
        if (mTagIndexMap == null) {
            Log.e(TAG, "updateMinorBallPosition failed, mTagIndexMap is null");
            return false;
        }
        if (!mTagIndexMap.containsKey(tagStr)) {
            Log.e(TAG, "updateMinorBallPosition failed, tag not exist");
            return false;
        }
        Integer index = mTagIndexMap.get(tagStr);
        // A key that is present but has no index is dropped so later lookups fail at the
        // containsKey check.
        if (index == null) {
            mTagIndexMap.remove(tagStr);
            Log.e(TAG, "updateMinorBallPosition failed, tag's index is null");
            return false;
        }
        return updateMinorBallPosition(centerX, centerY, index);
    }

    private void initShader() {
        mNaviPointShader = new RuntimeShader(mShaderString);
    }

    /**
     * Measures from the first selected centre, mMainPos[0..1], to each live unselected centre. It
     * returns the smallest distance and stores the second smallest in mSecondMinDist. With no
     * unselected balls, both stay Float.MAX_VALUE.
     */
    private float getCurrentToUnSelectedMinDistance() {
        float minDist = Float.MAX_VALUE;
        mSecondMinDist = Float.MAX_VALUE;
        mDirect = 0;
        if (mMainPos == null || mMinorPos == null) {
            Log.e(TAG, "mMainPos or mMinorPos is null");
            return Float.MAX_VALUE;
        }
        if (mMainPos.length < 2 * mCurrentMainNum || mMinorPos.length < 2 * mCurrentMinorNum) {
            Log.e(TAG, "mMainPos or mMinorPos length is not enough");
            return Float.MAX_VALUE;
        }
        // A two-element max-heap seeded with MAX_VALUE keeps the two smallest distances seen, with
        // the larger at its head. For distances 30, 10 and 20, the head goes from MAX to 30 to 20,
        // so mSecondMinDist is 20 and the minimum is 10.
        PriorityQueue<Float> maxQueue = new PriorityQueue<>(2, Collections.reverseOrder());
        maxQueue.offer(minDist);
        maxQueue.offer(mSecondMinDist);
        Float maxItem = maxQueue.peek();
        for (int i = 0; i < mCurrentMinorNum; i++) {
            float distVal = calculateDistanceBetweenCenter(mMainPos[0], mMainPos[1], mMinorPos[i * 2], mMinorPos[i * 2 + 1]);
            if (distVal < minDist) {
                minDist = distVal;
                // Compares the x coordinate (orientation 0) or the y coordinate (orientation 1) of
                // the new nearest ball against the first selected ball. A smaller value gives -1,
                // an equal one 0 and a larger one 1.
                if (mMinorPos[i * 2 + mOrientation] < mMainPos[mOrientation]) {
                    mDirect = -1;
                } else if (mMinorPos[i * 2 + mOrientation] == mMainPos[mOrientation]) {
                    mDirect = 0;
                } else {
                    mDirect = 1;
                }
            }
            // The negated comparison also skips NaN distances, because NaN < maxItem is false.
            if (maxItem == null || !(distVal < maxItem)) {
                continue;
            }
            maxQueue.poll();
            maxQueue.offer(distVal);
            maxItem = maxQueue.peek();
        }
        if (maxItem != null) {
            mSecondMinDist = maxItem;
        }
        return minDist;
    }
}
