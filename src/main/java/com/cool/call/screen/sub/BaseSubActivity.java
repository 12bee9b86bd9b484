/*
 * Drives a subscription screen whose views and permission steps a subclass supplies. onCreate sets
 * the layout, lets the subclass bind its views, then starts the permission chain. The subclass
 * calls onPermissionsGranted when that chain ends, which either skips straight to the main screen
 * or shows the offer. The offer's buttons lead to onSubscribeClick or onCancelClick.
 */
package com.cool.call.screen.sub;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cool.call.screen.sub.billing.BillingService;
import com.love.call.screen.my03.R;

/**
 * Subscription screen base: shows the layout, starts the permission chain, and once both
 * permissions are granted asks the billing service whether the user may go on.
 */
public abstract class BaseSubActivity extends AppCompatActivity {

    public abstract void setTexts(String descriptionText, String smsDescriptionText, String subscribeText);

    public abstract void setProgressVisible(boolean visible);

    public abstract void setCancelVisible(boolean visible);

    public abstract void setSubscribeVisible(boolean visible);

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void requestStoragePermission();

    public abstract void openMain();

    public abstract void restartActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so the subclass can find its views.
        setContentView(getLayoutId());
        initViews();
        requestStoragePermission();
    }

    protected void onPermissionsGranted() {
        if (BillingService.isSubscribed()) {
            openMain();
            // Finishing after openMain keeps this screen off the back stack.
            finish();
            return;
        }
        setTexts(getString(R.string.sub_offer_title), getString(R.string.sub_offer_info),
                getString(R.string.sub_offer_button));
        setSubscribeVisible(true);
        setCancelVisible(true);
    }

    protected void onSubscribeClick() {
        setProgressVisible(true);
        if (BillingService.subscribe()) {
            openMain();
            finish();
        } else {
            setProgressVisible(false);
            // A failed purchase hides the spinner and starts the screen over rather than leaving
            // the offer up.
            restartActivity();
        }
    }

    protected void onCancelClick() {
        finish();
    }
}
