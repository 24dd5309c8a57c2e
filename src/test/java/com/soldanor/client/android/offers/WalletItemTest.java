/*
 * Covers the screens reached from a wallet item. One is the details screen, started when the
 * wallet page asks to show an offer; its barcode is served as a PNG through the app content
 * provider. The other is the use-now screen, whose done button returns to the deals tab. openItem
 * starts an activity from an intent and waits until its web view has loaded the wallet details
 * asset. The barcode test opens the same intent twice to check that a barcode file already on disk
 * is left as it is.
 */
package com.soldanor.client.android.offers;

import static com.soldanor.client.android.offers.AppTestSupport.current;
import static com.soldanor.client.android.offers.AppTestSupport.signUp;
import static com.soldanor.client.android.offers.AppTestSupport.waitUntil;
import static com.soldanor.client.android.offers.PurchaseTest.buy;
import static com.soldanor.client.android.offers.PurchaseTest.offer;
import static com.soldanor.client.android.offers.PurchaseTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;

import com.soldanor.client.android.apputils.AppContentProvider;
import com.soldanor.client.android.jsbridge.offers.MedioOffersFeed;

import java.io.File;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WalletItemTest {

    /**
     * The asset page that openItem waits for; it returns only once the web view reports this URL
     * as the last one loaded.
     */
    private static final String DETAILS = "file:///android_asset/walletdetails.html";

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    private static WebView openItem(Intent intent) throws Exception {
        WebView page = AppTestSupport.start(intent).findViewById(R.id.webviewLayout);
        // waitUntil polls because the page finishes loading after start has returned.
        waitUntil(() -> DETAILS.equals(Shadows.shadowOf(page).getLastLoadedUrl()));
        return page;
    }

    @Test
    public void walletItemShowsSavedBarcodeAndReusesIt() throws Exception {
        signUp();
        OffersTabActivityGroup tab = openTab("SEA").get();
        buy("sea-cruise");
        WebView wallet = current(tab).findViewById(R.id.walletWebview);
        // Feeds the wallet page's offer scheme link straight to its web view client, just as a tap
        // inside the page would.
        Shadows.shadowOf(wallet).getWebViewClient().shouldOverrideUrlLoading(wallet, "offer://ShowOffer:sea-cruise");
        Intent intent = AppTestSupport.nextStarted();
        assertEquals(ViewWalletItemActivity.class.getName(), intent.getComponent().getClassName());

        WebView page = openItem(intent);
        String url = ((MedioOffersFeed) Shadows.shadowOf(page).getJavascriptInterface("MedioOfferFeed"))
                .elementAt(0).getBarcodeUrl();
        assertEquals(AppContentProvider.getUriPrefix() + "barcodes/sea-cruise.png", url);
        // Opening the barcode URI through the content resolver shows that the provider serves the
        // file; a PNG starts with one byte followed by the letters PNG, so bytes 1 to 3 are
        // compared.
        try (InputStream png = AppTestSupport.app().getContentResolver().openInputStream(Uri.parse(url))) {
            byte[] magic = new byte[4];
            png.read(magic);
            assertEquals("PNG", new String(magic, 1, 3, "US-ASCII"));
        }

        File saved = new File(AppTestSupport.app().getFilesDir(), "barcodes/sea-cruise.png");
        // Setting the modified time to 1000 and finding it unchanged after a second open shows
        // that the saved file was not written again.
        assertTrue(saved.setLastModified(1000));
        openItem(intent);
        assertEquals(1000, saved.lastModified());
    }

    @Test
    public void useNowShowsBarcodeAndDoneReturnsToTop() throws Exception {
        OffersTabActivityGroup tab = openTab("SEA").get();
        // Showing the wallet first means that finding the deals screen after done can only come
        // from the done button.
        AppTestSupport.app().showWallet();
        Intent intent = new Intent(AppTestSupport.app(), UseNowActivity.class)
                .putExtra(UseNowActivity.OFFER_BUNDLE_KEY, offer("sea-coffee"));
        UseNowActivity useNow = Robolectric.buildActivity(UseNowActivity.class, intent).setup().get();
        ImageView image = useNow.findViewById(R.id.useNowImageView);
        // Waits until the image view holds a bitmap, since the barcode image arrives some time
        // after setup.
        waitUntil(() -> image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);

        useNow.findViewById(R.id.useNowDoneButton).performClick();
        assertTrue(current(tab) instanceof TodaysDealsActivity);
        assertTrue(useNow.isFinishing());
    }
}
