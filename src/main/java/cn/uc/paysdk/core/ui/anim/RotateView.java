/*
 * Draws a loaded asset image stretched to a fixed size and spins it about its centre. The
 * constructor loads the image and fixes the size, onMeasure reports that size whatever the parent
 * asks, and start and stop attach and clear an endless rotation.
 */
package cn.uc.paysdk.core.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import cn.uc.paysdk.core.ui.util.DrawableLoader;

/**
 * 旋转的加载图标
 */
public class RotateView extends View {
    private final Drawable image;
    private final int width;
    private final int height;

    public RotateView(Context context, String image, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        // Scale 0 keeps the bitmap at its decoded size, and setBounds then stretches it to width
        // by height. A failed load leaves image null: the view still takes its size and rotates,
        // but draws nothing.
        this.image = DrawableLoader.load(context, image, 0.0F);
        if (this.image != null) {
            this.image.setBounds(0, 0, width, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the parent's constraints never shrink or grow the
        // view.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            image.draw(canvas);
        }
    }

    public void start() {
        // A pivot at 0.5 of the view's own size is its centre. Each turn takes 1000 ms and repeats
        // forever, and the linear interpolator keeps the speed constant across the wrap from 360
        // back to 0.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    /**
     * Removes the rotation; calling start again begins a new one from 0 degrees.
     */
    public void stop() {
        clearAnimation();
    }
}
