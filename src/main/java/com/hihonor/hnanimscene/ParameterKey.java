/*
 * Holds five nullable string parts and serves as a value key: equals and hashCode both use all
 * five, and null matches only null. The setters change those parts, so a key changed after it was
 * put into a hash map or set may no longer be found there.
 */
package com.hihonor.hnanimscene;

import java.util.Objects;

/**
 * The path of one parameter in a scene: scene, level, target, animator and parameter name. Two
 * keys are equal when all five parts are.
 */
public class ParameterKey {
    private String mScene;
    private String mLevel;
    private String mTarget;
    private String mAnimator;
    private String mParameter;

    /**
     * Leaves every part null; the setters fill them in.
     */
    public ParameterKey() {
    }

    public ParameterKey(String scene, String level, String target, String animator, String parameter) {
        mScene = scene;
        mLevel = level;
        mTarget = target;
        mAnimator = animator;
        mParameter = parameter;
    }

    public String getScene() {
        return mScene;
    }

    public void setScene(String scene) {
        mScene = scene;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public String getTarget() {
        return mTarget;
    }

    public void setTarget(String target) {
        mTarget = target;
    }

    public String getAnimator() {
        return mAnimator;
    }

    public void setAnimator(String animator) {
        mAnimator = animator;
    }

    public String getParameter() {
        return mParameter;
    }

    public void setParameter(String parameter) {
        mParameter = parameter;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rejects null and also accepts subclasses.
        if (!(obj instanceof ParameterKey)) {
            return false;
        }
        ParameterKey other = (ParameterKey) obj;
        return Objects.equals(mScene, other.mScene) && Objects.equals(mLevel, other.mLevel)
                && Objects.equals(mTarget, other.mTarget) && Objects.equals(mAnimator, other.mAnimator)
                && Objects.equals(mParameter, other.mParameter);
    }

    @Override
    public int hashCode() {
        // Hashes the same five parts that equals compares, so equal keys always get equal hashes.
        return Objects.hash(mScene, mLevel, mTarget, mAnimator, mParameter);
    }
}
