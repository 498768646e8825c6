/*
 * Draws three small white balls in a row as a looping loading indicator. In turn, each ball drops
 * and fades out, then reappears above the centre line and fades back in as it falls into place.
 * Three AnimatorSets drive the per-ball offsets through the height1..3 setters. Starting the first
 * set schedules the other two 75 ms and 150 ms later, and its end restarts the cycle while the
 * view is attached. onDraw turns each offset into a vertical shift and an alpha.
 */
package com.gensee.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class BallFallLoadingView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int centerY;

    /**
     * 小圆半径
     */
    private float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

    private float firstBallHeight;
    private float secondBallHeight;
    private float thirdBallHeight;
    // set while the view is off its window, so the cycle does not restart
    private boolean detached;
    private int minimumW;
    private int minimumH;
    private AnimatorSet animSet1;
    private AnimatorSet animSet2;
    private AnimatorSet animSet3;
    private ObjectAnimator ball1Anim1;
    private ObjectAnimator ball1Anim2;
    private ObjectAnimator ball1Anim3;
    private ObjectAnimator ball2Anim1;
    private ObjectAnimator ball2Anim2;
    private ObjectAnimator ball3Anim1;
    private ObjectAnimator ball3Anim2;

    /**
     * 最大高度等于两倍小圆直径
     */
    private float maxH;

    private final int duration = 150;


    public BallFallLoadingView(Context context) {
        super(context);
        // Minimum size is ten radii. For example, a 4 dp radius at density 2 is 8 px, giving an 80
        // px square. That fits balls four radii apart plus a swing of four radii above and below
        // centre.
        minimumH = (int) (radius * 10);
        minimumW = minimumH;

        setMinimumHeight(minimumH);
        setMinimumWidth(minimumW);
        init();
    }

    public BallFallLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        minimumH = (int) (radius * 10);
        minimumW = minimumH;

        setMinimumHeight(minimumH);
        setMinimumWidth(minimumW);
        init();
    }

    public BallFallLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minimumH = (int) (radius * 10);
        minimumW = minimumH;

        setMinimumHeight(minimumH);
        setMinimumWidth(minimumW);
        init();
    }

    private void init() {
        // Offsets run from -maxH to maxH, and onDraw divides by maxH for alpha. So a ball at ±maxH
        // is fully transparent and one at 0 is fully opaque.
        maxH = radius * 4;
        animSet1 = new AnimatorSet();
        // Positive offsets move a ball down, since onDraw adds them to centerY. The ball falls
        // 0→maxH in 150 ms, jumps to the invisible -maxH, and falls back to 0 in 150 ms. It then
        // holds for 600 ms, giving a 900 ms cycle.
        ball1Anim1 = ObjectAnimator.ofFloat(this, "height1", 0, maxH);
        ball1Anim1.setDuration(duration);
        ball1Anim2 = ObjectAnimator.ofFloat(this, "height1", -maxH, 0);
        ball1Anim2.setDuration(duration);
        // A 0-to-0 animator still calls setHeight1 on every frame, and only setHeight1
        // invalidates. This keeps balls two and three redrawn while their offsets change.
        ball1Anim3 = ObjectAnimator.ofFloat(this, "height1", 0, 0);
        ball1Anim3.setDuration(duration * 4);

        animSet1.setInterpolator(new LinearInterpolator());
        animSet1.playSequentially(ball1Anim1, ball1Anim2, ball1Anim3);

        animSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Staggers the other balls by 75 ms and 150 ms. Their 400 ms sets end at 475 ms
                // and 550 ms, before this 900 ms set ends and starts them again.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animSet2.start();
                    }
                }, duration / 2);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animSet3.start();
                    }
                }, duration);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting here makes the cycle repeat, until the view leaves its window.
                if (!detached) {
                    animSet1.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animSet2 = new AnimatorSet();
        ball2Anim1 = ObjectAnimator.ofFloat(this, "height2", 0, maxH);
        ball2Anim1.setDuration(200);
        ball2Anim2 = ObjectAnimator.ofFloat(this, "height2", -maxH, 0);
        ball2Anim2.setDuration(200);
        animSet2.setInterpolator(new LinearInterpolator());
        animSet2.playSequentially(ball2Anim1, ball2Anim2);

        animSet3 = new AnimatorSet();
        ball3Anim1 = ObjectAnimator.ofFloat(this, "height3", 0, maxH);
        ball3Anim1.setDuration(200);
        ball3Anim2 = ObjectAnimator.ofFloat(this, "height3", -maxH, 0);
        ball3Anim2.setDuration(200);
        animSet3.setInterpolator(new LinearInterpolator());
        animSet3.playSequentially(ball3Anim1, ball3Anim2);

        setBackgroundColor(Color.TRANSPARENT);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);

        centerY = getHeight() / 2;


        // 第一个小球
        paint.setAlpha((int) ((1 - Math.abs(firstBallHeight) / maxH) * 255));
        // Balls sit four radii apart around the horizontal centre. The int cast maps an offset of
        // maxH/2 to an alpha of 127.
        canvas.drawCircle(getWidth() / 2 - radius * 4, centerY + firstBallHeight, radius, paint);

        // 第二个小球
        paint.setAlpha((int) ((1 - Math.abs(secondBallHeight) / maxH) * 255));
        canvas.drawCircle(getWidth() / 2, centerY + secondBallHeight, radius, paint);

        // 第三个小球
        paint.setAlpha((int) ((1 - Math.abs(thirdBallHeight) / maxH) * 255));
        canvas.drawCircle(getWidth() / 2 + radius * 4,centerY + thirdBallHeight,radius,paint);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        animSet1.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // detached is set before end() because end() triggers onAnimationEnd.
        animSet1.end();
    }

    /**
     * The animators find this setter by the property name "height1", so renaming it stops the
     * animation; the same holds for setHeight2 and setHeight3.
     */
    public void setHeight1(float height1){
        this.firstBallHeight = height1;
        invalidate();
    }

    public void setHeight2(float height2){
        this.secondBallHeight = height2;
    }

    public void setHeight3(float height3){
        this.thirdBallHeight = height3;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int mWidth = minimumW;
        int mHeight = minimumH;

        // Only a wrap_content dimension takes the minimum, and the other takes the spec size. When
        // neither is wrap_content, the size from super.onMeasure stands.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            setMeasuredDimension(mWidth, mHeight);
        }else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(mWidth, heightSpecSize);
        }else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSpecSize, mHeight);
        }
    }
}
