package com.ixneren.vc.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.ExtensionManager;
import com.ixneren.vc.cards.extension.CardsExtensionInstaller;
import com.ixneren.vc.cards.vending.PurchaseObserver;
import com.ixneren.vc.cards.vending.PurchaseRequest;
import com.ixneren.vc.cards.vending.PurchaseState;
import com.ixneren.vc.cards.vending.ResponseCode;
import com.ixneren.vc.cards.vending.RestoreTransactionsRequest;

/**
 * Turns billing callbacks into state changes on the template details activity. Billing support
 * decides between restoring earlier purchases and the unsupported path. Every purchase state
 * change is logged to the activity. A purchased item joins ownedIds and gets installed: the
 * template on screen goes through the activity's own install flow, and any other item goes
 * straight to ExtensionManager. Purchase-request responses log the outcome and, except on success,
 * re-enable the action button.
 */
public class TemplateDetailsPurchaseObserver extends PurchaseObserver {
    final TemplateDetailsActivity activity;

    public TemplateDetailsPurchaseObserver(TemplateDetailsActivity activity, Handler handler) {
        super(activity, handler);
        this.activity = activity;
    }

    @Override
    public void onBillingSupported(boolean supported) {
        Logger.debug("_VC_TemplateDetailsActivity", "supported: " + supported);
        // Writes a static flag shared by all details activities, set to the support result before
        // either branch runs.
        TemplateDetailsActivity.templateLoaded = supported;
        if (supported) {
            activity.restorePurchases();
        } else {
            activity.onBillingUnsupported();
        }
    }

    @Override
    public void onPurchaseStateChange(PurchaseState state, String itemId, int quantity, long purchaseTime, String developerPayload) {

        Logger.debug("_VC_TemplateDetailsActivity", "onPurchaseStateChange() itemId: " + itemId + " " + state);
        activity.logPurchaseActivity(itemId, state.toString());

        switch (state) {
            case PURCHASED:

                // Added for every purchased id, so ownership also covers restored items for
                // templates other than the one on screen.
                activity.ownedIds.add(itemId);
                // Only the template on screen updates the button, analytics and purchased flag.
                // updateActionState runs before startInstall, so the screen shows the purchase
                // first.
                if (itemId.equals(activity.templateId)) {
                    AnalyticsTracker.getInstance().trackPurchased(activity.templateId);
                    activity.actionButton.setEnabled(true);
                    Logger.debug("_VC_TemplateDetailsActivity", "Got PURCHASED, installing template: " + activity.templateId);
                    activity.purchased = true;
                    activity.updateActionState();
                    activity.startInstall();
                } else {

                    // Skips ids that are already installed or have an install running, so a
                    // repeated restore starts no second download.
                    if (!ExtensionManager.INSTANCE.isInstalled(itemId) && !ExtensionManager.INSTANCE.isInProgress(itemId)) {
                        Logger.debug("_VC_TemplateDetailsActivity", itemId + " was purchased but not installed. installing...");
                        ExtensionManager.INSTANCE.installAsync(activity, new CardsExtensionInstaller(), itemId);
                    } else {
                        Logger.debug("_VC_TemplateDetailsActivity", itemId + " Already installed or installing. skipping.");
                    }
                }

                break;
            // A cancel re-enables the button and recomputes the action from the unchanged
            // purchased flag.
            case CANCELED:
                activity.actionButton.setEnabled(true);
                activity.updateActionState();
                break;
            case REFUNDED:
                activity.actionButton.setEnabled(true);
                Toast.makeText(activity, "REFUND not implemented yet.", Toast.LENGTH_LONG).show();
                break;
        }
    }


    @Override
    public void onRestoreTransactionsResponse(RestoreTransactionsRequest request, ResponseCode responseCode) {
        if (responseCode == ResponseCode.RESULT_OK) {
            Logger.debug("_VC_TemplateDetailsActivity", "completed RestoreTransactions request");
            // Records a successful restore in this activity's private preferences; commit writes
            // synchronously. A failed restore leaves the flag unset.
            SharedPreferences.Editor edit = activity.getPreferences(Context.MODE_PRIVATE).edit();
            edit.putBoolean("db_initialized", true);
            edit.commit();
        } else {
            Logger.warn("_VC_TemplateDetailsActivity", "RestoreTransactions error: " + responseCode);
        }
    }


    @Override
    public void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode) {
        Logger.debug("_VC_TemplateDetailsActivity", "requestPurchaseResopnse: " + request.productId + ": " + responseCode);
        // On success the button stays disabled; within this class only a PURCHASED or CANCELED
        // state change enables it again.
        if (responseCode == ResponseCode.RESULT_OK) {
            Logger.info("_VC_TemplateDetailsActivity", "purchase was successfully sent to server");
            activity.logPurchaseActivity(request.productId, "sending purchase request");
        } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
            Logger.info("_VC_TemplateDetailsActivity", "user canceled purchase");
            activity.logPurchaseActivity(request.productId, "dismissed purchase dialog");
            activity.actionButton.setEnabled(true);
        } else {
            Logger.info("_VC_TemplateDetailsActivity", "purchase failed");
            activity.logPurchaseActivity(request.productId, "request purchase failed: " + responseCode);
            activity.actionButton.setEnabled(true);
        }
    }
}
