/*
 * Shows an offer's barcode image. onCreate opens a progress dialog and asks the app engine for the
 * barcode of the offer injected from the launching intent, passing itself as the ImageSaver
 * listener. onImageSaved decodes the saved file into the image view and onImageSaverError shows a
 * web error; both switch to the UI thread and close the dialog first. The done button logs the
 * click and returns to the top of the UI.
 */
package com.soldanor.client.android.offers;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soldanor.client.android.apputils.ImageSaver;
import com.soldanor.client.android.offers.logging.LogEntry;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.Offer;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class UseNowActivity extends BaseActivity implements ImageSaver.ImageSaverListener {
    /**
     * Extra key under which the launcher puts the offer; roboguice injects that extra into
     * m_offer.
     */
    public static final String OFFER_BUNDLE_KEY = "offer";

    // Class Members
    private static final String CLASS_TAG = UseNowActivity.class.getSimpleName();

    @InjectView(R.id.useNowImageView)
    private ImageView m_useNowImageView;

    @InjectExtra(OFFER_BUNDLE_KEY)
    private Offer m_offer;
 
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show our layout in the container.
        setContentView(R.layout.use_now);

        // Show a progress dialog while the barcode is downloaded.
        m_progressDialog = ProgressDialog.show(this, getText(R.string.app_name), getText(R.string.barcode_progress_msg), true, true);
        // The dialog opened just before stays up until one of the saver callbacks closes it.
        m_appEngine.getBarcode(this, m_offer);
    }

    @Override
    protected void onDestroy() {
        // The download may still be running; its dialog goes with this screen.
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Public with a View argument, the form used by a layout onClick attribute; logs DONE with no
     * request id, goes to the top of the UI, then closes this screen.
     */
    public void onDoneButtonClick(View view) {
        LogEntry logEntry = LogEntryHelper.createClickedOn(getLogPage(), Schema.ClickedOn.DONE, null);
        queueLogEntry(logEntry);
        
        // Return to the top of the UI
        m_appEngine.gotoUiTop();
        
        finish();
    }

    @Override
    public void onImageSaved(final String absolutePath) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }

                // decodeFile returns null for a file it can't decode, which leaves the image view
                // empty.
                final Bitmap bmp = BitmapFactory.decodeFile(absolutePath);
                m_useNowImageView.setImageBitmap(bmp);
            }
        });
    }

    @Override
    public void onImageSaverError(final ImageSaver.ImageSaverListener.ErrorCode errCode, final int statusCode, final String errMsg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
                // No RequestState is passed; errCode and errMsg are not shown to the user.
                AppDialogHelper.showWebError(UseNowActivity.this, null, statusCode);
            }
        });
    }

    @Override
    public Schema.Page getLogPage() {
        return Schema.Page.USEOFFER;
    }
}
