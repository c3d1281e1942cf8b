/*
 * Builds reveal animators for a RevealTarget. An ObjectAnimator animates the target's RevealInfo,
 * a center and radius, through the custom property and evaluator. On Lollipop and later it is
 * combined with a platform circular reveal on the same view, and both run together. createListener
 * forwards animation start and end to the target's callbacks.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.NonNull;

/**
 * Utility class for creating reveal animations.
 *
 */
public final class RevealAnimations {

    /**
     * Create a reveal animator
     *
     * <ul>
     * <li>For SDK versions >= 21 this will also use a circular reveal animation</li>
     * </ul>
     *
     * @see android.view.ViewAnimationUtils#createCircularReveal(View, int, int, float, float)
     */
    @NonNull
    public static Animator createRevealAnimator(@NonNull RevealTarget view,
                                         float centerX,
                                         float centerY,
                                         float endRadius) {

        // With only an end value given, the ObjectAnimator takes its start from the property's
        // current value when it starts.
        Animator revealAnimator = ObjectAnimator.ofObject(view,
                RevealTarget.RevealInfoProperty.PROPERTY,
                RevealTarget.RevealInfoEvaluator.EVALUATOR,
                new RevealTarget.RevealInfo(centerX, centerY, endRadius));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The circular reveal needs its start radius now, so the target's current RevealInfo
            // must already be set, or this throws.
            RevealTarget.RevealInfo revealInfo = view.getRevealInfo();

            if (revealInfo == null) {
                throw new IllegalStateException(
                        "Caller must set a non-null RevealInfo before calling this.");
            }

            // The target is cast to View, so on this path it must be one. The centers are
            // truncated, so 10.7 becomes 10.
            Animator circularReveal = ViewAnimationUtils
                    .createCircularReveal((View) view,
                            (int)centerX,
                            (int)centerY,
                            revealInfo.radius, endRadius);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(revealAnimator, circularReveal);
            return set;
        } else {
            return revealAnimator;
        }
    }

    @NonNull
    public static Animator createRevealAnimatorPair(RevealTarget view,
                                             float startX,
                                             float startY,
                                             float startRadius,
                                             float endRadius) {

        // Explicit start and end values mean the current RevealInfo is never read. Only the radius
        // changes, and the center stays at startX, startY.
        Animator revealAnimator = ObjectAnimator.ofObject(view,
                RevealTarget.RevealInfoProperty.PROPERTY,
                RevealTarget.RevealInfoEvaluator.EVALUATOR,
                new RevealTarget.RevealInfo(startX, startY, startRadius),
                new RevealTarget.RevealInfo(startX, startY, endRadius));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator circularReveal = ViewAnimationUtils
                    .createCircularReveal((View) view,
                            (int)startX,
                            (int)startY,
                            startRadius, endRadius);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(revealAnimator, circularReveal);
            return set;
        } else {
            return revealAnimator;
        }
    }

    /**
     * Basic listener for reveal animations, notifying the view when the
     * animation starts and ends.
     */
    @NonNull
    public static Animator.AnimatorListener createListener(@NonNull final RevealTarget revealView) {
        // The listener is only returned; the caller must add it to an animator for these callbacks
        // to run.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealView.onRevealStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealView.onRevealEnd();
            }
        };
    }

}
