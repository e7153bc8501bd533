/*
 * A TextView that counts down by alternating two copies of one zoom animation. Each time a run
 * starts, it shows the remaining count, and each time a run ends, it lowers the count by one.
 * setAnimationTime must be called before startZoomAnimation, because it stores the Context used to
 * load the animations and to play the sound. When the count falls to -1, the listener is called
 * and then a beep plays. The listener is called without a null check, so it must be set before the
 * countdown ends.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalrator.myapp.system.SoundPlayer;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;

public class AnimaTextView extends TextView {
    /**
     * Two instances loaded from the same resource, so that each end handler can start the other
     * one.
     */
    Animation myAnimation1;
    Animation myAnimation2;

    /**
     * The remaining count: it is shown at each run's start and decremented at each run's end.
     */
    int durationTime = 0;

    int textSize;

    Context context;

    public AnimaTextView(Context context) {
        super(context);
    }

    public AnimaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    EndOfAnimationListener animationListener;

    /**
     * Invoked once, when the countdown passes zero and before the beep plays.
     */
    public interface EndOfAnimationListener {
        void afterEndOfAnimation();
    }

    // 动画完毕之后的监听接口
    public void setAnimationListener(EndOfAnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * 设置动画的次数
     * 
     * @param time
     */
    public void setAnimationTime(int time, Context context) {
        this.context = context;
        this.durationTime = time; // 设置动画执行的次数
        // Fixed arguments to getRightSize give a constant text size for every countdown.
        textSize = (int) MousekeTools.getRightSize(150f, 0f, 0f);
        this.setTextColor(Color.WHITE);
        this.setTextSize(textSize);
        this.setGravity(Gravity.CENTER);
    }

    public void startZoomAnimation() {
        myAnimation1 = AnimationUtils.loadAnimation(context,
                ResourceIndex.getResourceId("R.anim.textview_zoom_in"));// 获取Xml中的缩放动画对象
        // The same resource is loaded again to obtain a separate Animation object with its own
        // listener.
        myAnimation2 = AnimationUtils.loadAnimation(context,
                ResourceIndex.getResourceId("R.anim.textview_zoom_in"));// 获取Xml中的缩放动画对象

        // 两个动画交替播放，每次开始时显示剩余次数
        myAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 将剩余次数转成文本
                setText("" + durationTime);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                durationTime--;
                // The check is -1 rather than 0, so "0" still shows for one full run. For example,
                // time 3 shows 3, 2, 1 and 0, which is four runs.
                if (durationTime == -1) { // 倒计时结束
                    animationListener.afterEndOfAnimation(); // 回调接口
                    myAnimation1.setFillAfter(true);
                    // 倒计时多少秒，最后一次动画执行完毕之后， 再播放一个提示音
                    SoundPlayer
                            .playSound(
                                    context,
                                    ResourceIndex
                                            .getResourceId("R.raw.weixin_beep"));
                    return;
                }
                // Hands over to the second instance, whose end handler starts this one again,
                // which forms the loop.
                AnimaTextView.this.startAnimation(myAnimation2); // 开始调用动画文件
            }
        });

        myAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 将剩余次数转成文本
                setText("" + durationTime);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                durationTime--;
                if (durationTime == -1) { // 倒计时结束
                    myAnimation2.setFillAfter(true);
                    animationListener.afterEndOfAnimation(); // 回调接口
                    // 倒计时多少秒，最后一次动画执行完毕之后， 再播放一个提示音
                    SoundPlayer
                            .playSound(
                                    context,
                                    ResourceIndex
                                            .getResourceId("R.raw.weixin_beep"));
                    return;
                }
                // Mirrors the first handler and sends control back to myAnimation1 to continue the
                // alternation.
                AnimaTextView.this.startAnimation(myAnimation1);
            }
        });
        // Starts the loop. The current durationTime gives time+1 runs in total.
        AnimaTextView.this.startAnimation(myAnimation1);
    }
}
