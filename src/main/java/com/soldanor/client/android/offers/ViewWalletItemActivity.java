package com.soldanor.client.android.offers;

import android.content.Context;
import android.content.Intent;

import com.soldanor.client.offers.api.WalletItem;

/**
 * Shows a wallet item outside the offers tab group: the wallet branch of DealDetailsActivity.
 */
public class ViewWalletItemActivity extends DealDetailsActivity {

    /**
     * Get start Activity Intent.
     * @param context Context
     * @param item Wallet item to be displayed.
     * @return Intent for start activity.
     */
    public static Intent getStartActivityIntent(Context context, WalletItem item) {
        Intent intent = DealDetailsActivity.getStartActivityIntent(context,
                item.getStoredOffer().getOffer(), true);
        intent.setClass(context, ViewWalletItemActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
