/*
 * Builds and starts view animations with the platform property animators, and each method starts
 * its animation as soon as it is called. cardAnimation, translate and scalingHack create their own
 * AnimatorSet. splashAnim and btnAnimation play into a set the caller passes in, so the caller
 * keeps a handle to it. Nothing is kept between calls. Animators have to be started on a thread
 * with a Looper, normally the UI thread.
 */
package rich.developerbox.richcash.support;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rich.developerbox.richcash.support.constants.AnimationProperty;

public class AnimationsLib {
    private final Context mContext;

    public AnimationsLib(Context context) {
        this.mContext = context;
    }

    /**
     * The item view slides into place: property.toString() has to name a float property of the
     * view, which is animated from 200 when goingUp is true, otherwise from -200, to 0.
     */
    public void cardAnimation(RecyclerView.ViewHolder viewHolder,
                              AnimationProperty property,
                              boolean goingUp) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewHolder.itemView,
                property.toString(),
                goingUp ? 200 : -200, 0);
        animatorSet.playTogether(objectAnimator);
        animatorSet.start();
    }

    /**
     * Scales from a quarter size up to 1.25 while turning three full circles (1080 degrees),
     * leaving the view at 1.25 scale. The set's duration overrides its children's, and
     * playTogether adds to whatever the caller's set already holds.
     */
    public void splashAnim(AnimatorSet animatorSet, View target, int duration){
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.25f, 1.25f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.25f, 1.25f);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(target, "rotation", 0, 1080f);
        animatorSet.setDuration(duration);
        animatorSet.playTogether(scaleX, scaleY, rotation);
        animatorSet.start();
    }
    public void btnAnimation(AnimatorSet animatorSet, View view){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"rotationX",-12,0);
        animatorSet.playTogether(objectAnimator);
        animatorSet.start();
    }

    public void translate(final View btBg, final TextView target){
        AnimatorSet animatorSet = new AnimatorSet();
        // The end value is the translationX that puts btBg's x on target's x: with a btBg left of
        // 40 and a target x of 160, it animates to 120.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(btBg,"translationX",btBg.getTranslationX(),target.getX() - btBg.getLeft());
        animatorSet.playTogether(objectAnimator);
        animatorSet.setDuration(200);
        animatorSet.start ();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // setX makes translationX equal target.getX() minus left, snapping btBg onto
                // wherever target is when the 200 ms run ends.
                btBg.setX(target.getX());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Fades out and collapses the first view while fading in the second one,
     * or the reverse when collapse is false.
     */
    public void scalingHack(final View scale, final View texts, int duration, final boolean collapse){
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(scale,"alpha",collapse ? 1 : 0, collapse ? 0 : 1);
        ValueAnimator valueAnimator;
        // Collapsing shrinks scale from its current width to 0. Expanding grows it to the width of
        // texts, since a collapsed scale is already 0 wide.
        if(collapse)
            valueAnimator = ValueAnimator.ofInt(scale.getWidth(),0);
        else
            valueAnimator = ValueAnimator.ofInt(0, texts.getWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame replaces scale's layout params with fresh LinearLayout ones, so any
                // earlier margins or weight on it are dropped.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((Integer) animator.getAnimatedValue(), LinearLayout.LayoutParams.MATCH_PARENT);
                scale.setLayoutParams(params);
            }
        });
        animatorSet.playTogether(objectAnimator, valueAnimator);
        animatorSet.setDuration(duration);
        animatorSet.start();

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(texts,"alpha",collapse ? 0 : 1, collapse ? 1 : 0);
        // texts fades the opposite way on its own clock. With a duration of 400, it fades in over
        // 800 ms on collapse and fades out over 200 ms on expand.
        if(collapse)
            objectAnimator1.setDuration(duration * 2);
        else
            objectAnimator1.setDuration(duration/2);
        objectAnimator1.start();
    }
}
