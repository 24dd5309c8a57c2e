package com.soldanor.client.android.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A LinearLayout with the added ability to draw an animated bitmap image over its content.
 */
public class AnimatableView extends LinearLayout {
    private int m_numSteps;
    private float m_animCurX;
    private float m_animCurY;
    private float m_animCurWidth;
    private float m_animCurHeight;
    private float m_animDeltaX;
    private float m_animDeltaY;
    private float m_animDeltaWidth;
    private float m_animDeltaHeight;
    private Bitmap m_animBitmap;

    public AnimatableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatableView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The timer thread recycles and clears the bitmap under the same lock.
        synchronized (this) {
            if (m_animBitmap != null) {
                // Right and bottom are inclusive, so a width of 100 at x 0 ends at 99.
                RectF dstRect = new RectF(m_animCurX, m_animCurY, m_animCurX + m_animCurWidth - 1,
                        m_animCurY + m_animCurHeight - 1);

                // draw a black border so the bitmap size is clear
                Paint blackSolidPaint = new Paint();
                blackSolidPaint.setColor(Color.BLACK);
                // The 1-pixel black frame is drawn first; the bitmap then covers everything inside it.
                canvas.drawRect(dstRect.left - 1, dstRect.top - 1, dstRect.right + 1, dstRect.bottom + 1, blackSolidPaint);

                canvas.drawBitmap(m_animBitmap, null, dstRect, null);
            }
        }
    }

    /**
     * Moves and scales the bitmap from the src rectangle to the dst rectangle in numSteps steps,
     * one step every durationMsec milliseconds.
     */
    public void animate(final AnimationHelper.AnimationListener animationListener, final Bitmap bitmap,
            final int numSteps, final int durationMsec, final float srcX, final float srcY, final float srcWidth,
            final float srcHeight, final float dstX, final float dstY, final float dstWidth, final float dstHeight,
            final boolean autoRecycle) {
        // The timer thread writes these fields and draw() reads them on the UI thread. Each step
        // adds (dst - src) / numSteps: x going from 0 to 100 in 10 steps moves 10 per tick.
        m_animBitmap = bitmap;
        m_numSteps = numSteps;

        m_animCurX = srcX;
        m_animCurY = srcY;
        m_animCurWidth = srcWidth;
        m_animCurHeight = srcHeight;

        m_animDeltaX = (dstX - srcX) / numSteps;
        m_animDeltaY = (dstY - srcY) / numSteps;
        m_animDeltaWidth = (dstWidth - srcWidth) / numSteps;
        m_animDeltaHeight = (dstHeight - srcHeight) / numSteps;

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                m_animCurX += m_animDeltaX;
                m_animCurY += m_animDeltaY;
                m_animCurWidth += m_animDeltaWidth;
                m_animCurHeight += m_animDeltaHeight;

                // The destination is reached after numSteps ticks; tick numSteps + 1 ends the
                // animation. With 10 steps at 50 ms that is about 550 ms. The listener runs on the
                // timer thread, not the UI thread. numSteps 0 gives infinite deltas, and the first
                // tick ends the animation.
                if (m_numSteps < 1) {
                    synchronized (AnimatableView.this) {
                        if (autoRecycle) {
                            m_animBitmap.recycle();
                        }
                        m_animBitmap = null;
                    }
                    // Ends the timer's thread along with this task.
                    timer.cancel();

                    if (animationListener != null) {
                        animationListener.onAnimationComplete();
                    }
                }

                m_numSteps--;

                // just this invalidate for this view
                postInvalidate();
            }
        }, durationMsec, durationMsec);
    }
}
