/*
 * Draws its text with a moving linear gradient shader. onSizeChanged builds the gradient and its
 * translation matrix once, the first time the view has a positive measured width, and installs
 * them on the text paint. setAutoRun starts or cancels a ValueAnimator whose update listener
 * shifts the matrix back and forth and invalidates the view. Updates do nothing until the matrix
 * exists, so the gradient only moves after layout.
 */
package com.ixviria.android.videoclip.models;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

public class GradientTextView extends androidx.appcompat.widget.AppCompatTextView {

    public ValueAnimator animator;

    public Paint paint;

    public LinearGradient gradient;

    public Matrix matrix;

    public int viewWidth = 0; // 整个view的宽度。
    public int offset = 0; // 对矩阵进行偏移。
    public final int baseOffset = 0; // 基础偏移量（相对于view的左边）
    public boolean running = true; // 标记是否正在执行。
    public int step = 5; // 偏移步伐，该值越大变化越快。可以用负数实现反向的渐变。
    public boolean autoRun = false; // 标记是否开启动画。

    public GradientTextView(Context context) {

        super(context);

        initPaint();
    }

    public GradientTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        initPaint();
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        initPaint();
    }

    public final void initPaint() {

        paint = new Paint();

        initAnimator();
    }

    /**
     * 初始化动画
     */
    public final void initAnimator() {

        // The animated 0 to 1 value itself is never read; each update tick only advances offset by
        // step.
        animator = ValueAnimator.ofFloat(0, 1);

        // 每轮滚动设置为5秒钟。
        animator.setDuration(5000);

        int numberOfUpdates = 10;

        // A repeat count of 10 means the 5 second run plays 11 times, about 55 seconds in all,
        // before the animation ends.
        animator.setRepeatCount(numberOfUpdates);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                if (matrix == null) {

                    return;
                }

                // The measured pixel width of the current text sets the turning point of the
                // sweep.
                float textViewActualLength =

                        getPaint().measureText(getText().toString());

                offset += step;

                // This bounces offset between 1 and the text width. With step 5 and text 100 px
                // wide, offset climbs 5, 10, ... 105, which exceeds 101, so step becomes -5.
                // Offset then falls back to 0, where step flips to 5 again.
                if (offset > textViewActualLength + 1 || offset < 1) {

                    step = -step;

                }

                // The shader moves 1.5 pixels per unit of offset, so the 0 to 105 range above
                // shifts it by 0 to 157.5 px.
                matrix.setTranslate(baseOffset + offset * 1.5f, 0);

                if (gradient != null) {

                    gradient.setLocalMatrix(matrix);
                }

                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {});
    }

    /**
     * 真正开始绘制文字的方法
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // viewWidth starts at 0, so the gradient is built on the first size change with a positive
        // width and is never rebuilt, even if the size or text later changes.
        if (viewWidth == 0) {

            viewWidth = getMeasuredWidth();

            if (viewWidth > 0) {

                paint = getPaint();

                String text = getText().toString();

                // One gradient band is the width of one average character. For example, 300 px and
                // 10 characters give 30, so the gradient spans x from -30 to 0; empty text uses
                // the full width.
                int length = (text.length() > 0) ? viewWidth / text.length() : viewWidth;

                gradient = new LinearGradient(-length,

                        0,

                        0,

                        0,

                        new int[]{0xFFE6BC58,

                                0xFFFFEB1E,

                                0xFFDC9E3A,

                                0x00000000},

                        new float[]{0, 0.3f, 0.7f, 1},

                        Shader.TileMode.CLAMP);

                // The shader is set on the text view's own paint from getPaint, which is the paint
                // that draws the text.
                paint.setShader(gradient);

                matrix = new Matrix();

                // The band starts two view widths to the left of its defined span, so the text
                // first shows the clamped end colour until the animator moves it.
                matrix.setTranslate(-2 * viewWidth, 0);

                gradient.setLocalMatrix(matrix);
            }
        }
    }

    public void setAutoRun(boolean isAutoRun) {

        // autoRun only records the choice; start and cancel act on the animator built in the
        // constructors.
        this.autoRun = isAutoRun;
        if (isAutoRun) {
            animator.start();
        } else {
            animator.cancel();
        }
    }
}
