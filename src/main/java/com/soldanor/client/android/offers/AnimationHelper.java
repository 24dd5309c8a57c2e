package com.soldanor.client.android.offers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

/**************************************************************************************************/

public class AnimationHelper {
    /**
     * 10 steps of 50 ms each move the offer to the wallet tab in about half a second.
     */
    private static final int MOVE_TO_WALLET_ANIMATION_NUM_STEPS = 10;
    private static final int MOVE_TO_WALLET_ANIMATION_SPEED = 50; // in msecs

    private int m_offerUiX;
    private int m_offerUiY;
    private int m_offerUiWidth;
    private int m_offerUiHeight;
    private int m_offerUiScrollY;

    /**********************************************************************************************/

    public static interface AnimationListener {
        void onAnimationComplete();
    }

    /**********************************************************************************************/

    public AnimationHelper(final int offerUiScrollY, final int offerUiX, final int offerUiY, final int offerUiWidth,
            final int offerUiHeight) {
        m_offerUiScrollY = offerUiScrollY;
        m_offerUiX = offerUiX;
        m_offerUiY = offerUiY;
        m_offerUiWidth = offerUiWidth;
        m_offerUiHeight = offerUiHeight;
    }

    public void animate(final AnimationListener animationListener, final AnimatableView mainView,
            final WebView webView) {
        // Renders the full WebView content, not just the visible part, so offer coordinates are
        // page coordinates. RGB_565 has no alpha.
        Picture picture = webView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(picture);

        // In case the content is not filling the whole screen (content +
        // padding is smaller than screen height) - we need to adjust the snapshot's height to stay inside the bitmap
        int offerHeight = (m_offerUiY + m_offerUiHeight >= bitmap.getHeight()) ?
                (bitmap.getHeight() - m_offerUiY) : m_offerUiHeight;

        // Clamped height example: snapshot height 800, offer y 700, height 200 gives 100 rows. The
        // full snapshot is only a source for this crop.
        Bitmap offerBitmap = Bitmap.createBitmap(bitmap, m_offerUiX, m_offerUiY,
                m_offerUiWidth, offerHeight);
        // release the full webview bitmap, only the offer's subimage is needed
        bitmap.recycle();

        // find the x,y location of the wallet button to be used as the end point
        // of the animation
        View walletTabView = mainView.findViewById(R.id.wallet_tab);

        // Page y minus the scroll offset gives the offer's on-screen y.
        int scrY = m_offerUiY - m_offerUiScrollY;
        // The target is half the wallet tab's size, centred on it. A tab 80 wide gives a width of
        // 40 at left + 40 - 20 = left + 20.
        int dstWidth = walletTabView.getWidth() / 2;
        int dstHeight = walletTabView.getHeight() / 2;

        // trigger the animation
        mainView.animate(animationListener, offerBitmap, MOVE_TO_WALLET_ANIMATION_NUM_STEPS,
                MOVE_TO_WALLET_ANIMATION_SPEED, m_offerUiX, scrY + walletTabView.getHeight(),
                m_offerUiWidth, m_offerUiHeight, walletTabView.getLeft() + dstWidth - dstWidth / 2,
                walletTabView.getTop() + dstHeight - dstHeight / 2, dstWidth, dstHeight, true);
    }

}
