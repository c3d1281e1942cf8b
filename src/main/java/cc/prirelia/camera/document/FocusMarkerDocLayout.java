/*
 * Overlays the camera view, takes every touch away from its children and sorts gestures into
 * horizontal swipes and single or double taps. Touch handling keeps the press point in shared
 * fields, sums horizontal travel once a swipe starts, and on release reports a swipe or passes a
 * tap to handleTap. A first tap waits SINGLE_TAP_DELAY ms; with no second tap, singleTapRunnable
 * turns the press point into 0-to-1 coordinates, animates the focus marker there and tells the tap
 * listener. frameRect sets the swipe threshold and places the marker.
 */
package cc.prirelia.camera.document;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.prirelia.camera.R;

public class FocusMarkerDocLayout extends FrameLayout
{
    public static final String TAG = FocusMarkerDocLayout.class.getSimpleName();

    /**
     * onSwipeLeft is called when the net horizontal travel during a swipe is leftward, and
     * onSwipeRight when it is rightward or zero.
     */
    public static interface SwipeGestureListener
    {
        void onSwipeLeft();
        void onSwipeRight();
    };

    public static interface FocusAreaTapListener
    {
        /**
         * The user tapped on the relative position in the screen.
         *
         * @param relX Relative x position, between 0 (left) and 1 (right).
         * @param relY Relative y position, between 0 (top) and 1 (bottom).
         */
        void onFocusAreaTap(float relX, float relY);
    }

    public FrameLayout markerContainer;
    public ImageView fillView;
    /**
     * Set to the view's bounds in onSizeChanged; it stays empty until the view first gets a
     * nonzero size.
     */
    public Rect frameRect;

    public MotionEvent lastMotionEvent;
    public int downX = 0;
    public int downY = 0;
    public int currentX = 0;
    public int currentY = 0;
    /**
     * The platform touch slop in pixels, read once in the constructor. A swipe starts after
     * horizontal travel beyond it while vertical travel stays under it.
     */
    public int touchSlop;
    public boolean swiping;
    /**
     * Sum of horizontal moves after swiping began, positive toward the left; it is reset on each
     * release.
     */
    public int swipeDistance = 0;
    public int lastX = 0;
    public boolean longPressPending = false;
    public boolean singleTapPending = false;
    /**
     * Posted LONG_PRESS_TIMEOUT ms after each press and removed by a move past MOVE_TOLERANCE, a
     * release or a cancel. When it runs, it only clears longPressPending.
     */
    public Runnable longPressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if ( longPressPending )
            {
                getLogTag();

                longPressPending = false;


            }//if
            else
            {
                getLogTag();
            }
        }//run
    };
    public SwipeGestureListener swipeGestureListener;
    public FocusAreaTapListener focusAreaTapListener;

    /**
     * Delays are in milliseconds, as postDelayed takes them; MOVE_TOLERANCE is in pixels from the
     * press point on either axis.
     */
    public static final int LONG_PRESS_TIMEOUT = 150;
    public static final int MOVE_TOLERANCE = 100;
    public static final int SINGLE_TAP_DELAY = 300;



    public FocusMarkerDocLayout(@NonNull Context context)
    {
        this(context, null);
    }


    public FocusMarkerDocLayout(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        frameRect = new Rect();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_focus_marker, this);
        markerContainer = findViewById(R.id.focusMarkerContainer);
        fillView = findViewById(R.id.fill);
        markerContainer.setAlpha(0f);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    public static String getLogTag()
    {
        return TAG;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {// Our own size has changed -> recalculate the available frame!
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so the last nonzero frame is kept.
        if ( (w>0) && (h>0) )
        {
            frameRect.left = 0;
            frameRect.top = 0;
            frameRect.right = w;
            frameRect.bottom = h;
        }
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true sends every touch to this view's onTouchEvent instead of to its children.
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch ( event.getAction() )
        {
            // While pressed.
            case MotionEvent.ACTION_DOWN:

                lastMotionEvent = event;

                downX = (int)event.getX();
                downY = (int)event.getY();
                lastX = downX;
                longPressPending = true;
                postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT);

                break;

            // While dragged.
            case MotionEvent.ACTION_MOVE:

                currentX = (int)event.getX();
                currentY = (int)event.getY();

                if ( (Math.abs(currentX-downX) > MOVE_TOLERANCE) ||
                     (Math.abs(currentY-downY) > MOVE_TOLERANCE) )
                {
                    longPressPending = false;
                    removeCallbacks(longPressRunnable);
                }

                // Once set, swiping stays true until the release, even if later moves drift
                // vertically.
                if ( (Math.abs(currentX-downX) > touchSlop) && (Math.abs(currentY-downY) < touchSlop) )
                {
                    swiping = true;
                }

                {
                    // lastX updates on every move, so travel before swiping starts is not summed.
                    // Moving from x 500 to 300 while swiping adds +200, a leftward swipe.
                    int diffX = (lastX - currentX);

                    lastX = currentX;

                    if ( ( Math.abs(currentX-downX) >= 0 ) && swiping )
                    {
                        swipeDistance += diffX;
                    }
                }

                break;

            case MotionEvent.ACTION_UP:

                swiping = false;

                // The threshold is a quarter of the frame width: on 1080 pixels, a net 270 or more
                // triggers a swipe.
                if ( Math.abs(swipeDistance) >= ( frameRect.width()/4 ) )
                {
                    if ( swipeGestureListener!=null )
                    {
                        if (swipeDistance > 0) {
                            swipeGestureListener.onSwipeLeft();
                        } else {
                            swipeGestureListener.onSwipeRight();
                        }
                    }
                }

                swipeDistance = 0;


                currentX = (int)event.getX();
                currentY = (int)event.getY();

                // A release within MOVE_TOLERANCE of the press on both axes counts as a tap,
                // whether or not a swipe was also reported.
                if ( ( Math.abs(currentX-downX) <= MOVE_TOLERANCE ) &&
                     ( Math.abs(currentY-downY) <= MOVE_TOLERANCE ) )
                {
                    longPressPending = false;
                    removeCallbacks(longPressRunnable);

                    handleTap();
                }
                else
                {
                    longPressPending = false;
                    removeCallbacks(longPressRunnable);
                }

                break;

            case MotionEvent.ACTION_CANCEL:

                longPressPending = false;
                removeCallbacks(longPressRunnable);

                break;

            default:
            {
                String msg = "irrelevant MotionEvent state:"+event.getAction();
            }
            break;
        }

        return true;
    }//onTouchEvent


    public void setFocusAreaTapListener(FocusAreaTapListener l)
    {
        focusAreaTapListener = l;
    }


    public void setOnSwipeGestureListener(SwipeGestureListener l)
    {
        swipeGestureListener = l;
    }


    public void showFocusMarker(float relX, float relY)
    {
        // Relative coordinates become pixels in frameRect: relX 0.5 on 1080 gives x 540, and a
        // 100-pixel-wide marker is shifted to 490 so its centre sits on that point.
        float x = relX*frameRect.width();
        float y = relY*frameRect.height();


        final int translationX = (int) (x - markerContainer.getWidth() / 2);
        final int translationY = (int) (y - markerContainer.getWidth() / 2);

        markerContainer.setTranslationX(translationX);
        markerContainer.setTranslationY(translationY);

        // Listeners are cleared before cancelling so that the end handler of an earlier animation
        // cannot start a fade on this new marker.
        markerContainer.animate().setListener(null).cancel();
        fillView.animate().setListener(null).cancel();

        fillView.setScaleX(0f);
        fillView.setScaleY(0f);
        fillView.setAlpha(1f);

        markerContainer.setScaleX(1.36f);
        markerContainer.setScaleY(1.36f);
        markerContainer.setAlpha(1f);

        // The container shrinks to normal size over 330 ms, then waits 750 ms and fades out over
        // 800 ms.
        markerContainer
                .animate()
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(0)
                .setDuration(330L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        markerContainer
                                .animate()
                                .alpha(0f)
                                .setStartDelay(750L)
                                .setDuration(800L)
                                .setListener(null)
                                .start();
                    }
                })
                .start();

        // The fill grows from nothing over 330 ms and then fades over 800 ms with no delay, so it
        // is gone before the container.
        fillView
                .animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(330L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        fillView
                                .animate()
                                .alpha(0f)
                                .setDuration(800L)
                                .setListener(null)
                                .start();
                    }
                })
                .start();

    }//showFocusMarker


    public void handleTap()
    {
        // A second tap that arrives within SINGLE_TAP_DELAY ms of the first finds this flag still
        // set.
        if ( singleTapPending )
        {// this is the second event of a double tap: Cancel
         // the single tap handling!
            onDoubleTap();

            singleTapPending = false;
            removeCallbacks(singleTapRunnable);
        }
        else
        {// First tap: Wait for the second tap!
            singleTapPending = true;
            postDelayed(singleTapRunnable, SINGLE_TAP_DELAY);
        }
    }//handleTap


    /**
     * Does nothing here; a subclass can override it to act on double taps.
     */
    public void onDoubleTap()
    {
    }//onDoubleTap


    public void tapFocusArea(float relX, float relY)
    {
        showFocusMarker(relX, relY);

        if ( focusAreaTapListener!=null )
        {
            focusAreaTapListener.onFocusAreaTap(relX, relY);
        }
    }//tapFocusArea


    public Rect getFrameRect()
    {
        // Returns a copy, so callers cannot change the frame this view uses.
        return new Rect(frameRect);
    }//getFrameRect


    /**
     * Runs SINGLE_TAP_DELAY ms after a first tap, unless handleTap removed it for a double tap.
     */
    public Runnable singleTapRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if ( singleTapPending )
            {
                getLogTag();

                singleTapPending = false;

                // Uses the press point of the last down event and the view's own size: downX 270
                // on a 1080-wide view gives 0.25.
                float relX = downX / (float) getWidth();
                float relY = downY / (float) getHeight();

                tapFocusArea(relX, relY);
            }
            else
            {
                getLogTag();
            }
        }
    };


} // class FocusMarkerDocLayout
