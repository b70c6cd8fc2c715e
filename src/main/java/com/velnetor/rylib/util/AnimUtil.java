/*
 * Static helpers that start one-off view animations. Each helper wraps a single Animation in an
 * AnimationSet whose children share one interpolator, then calls view.startAnimation. Only the
 * alpha helper takes its start, end and duration from the caller, while the others fix their own
 * values. None of them sets fillAfter, so the view returns to its normal drawing when the
 * animation ends.
 */
package com.velnetor.rylib.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * @Description Android 动画 工具类
 */
public class AnimUtil {
    /**
     * Alpha动画
     *
     * @param fromAlpha Alpha开始
     * @param toAlpha   Alpha结束
     * @param duration  动画持续时间
     * @param view      动画的view
     */
    public static void AlphaAnim(float fromAlpha, float toAlpha, long duration,
                                 View view) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setRepeatMode(Animation.REVERSE);// 反向重复
        animationSet.addAnimation(alphaAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * Rotate动画（旋转360度）
     *
     * @param view 动画的view
     */
    public static void RotateAnim(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        // The pivot is at half the view's own width and height, so the view spins once about its
        // centre over one second.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(1000);
        animationSet.addAnimation(rotateAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * Scale动画（缩小）
     *
     * @param view 动画的view
     */
    public static void ScaleAnim(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales from 0 up to 0.1 about the centre over three seconds, so during the animation the
        // view is drawn at no more than one tenth of its size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 0.1f, 0.0f,
                0.1f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(3000);
        animationSet.addAnimation(scaleAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * Translate动画（坐标变化）
     *
     * @param view 动画的view
     */
    public static void TranslateAnim(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        // Starts offset by half the view's width and height toward the lower right, then slides
        // back to its laid-out position over two seconds.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(2000);
        animationSet.addAnimation(translateAnimation);
        view.startAnimation(animationSet);
    }

}
