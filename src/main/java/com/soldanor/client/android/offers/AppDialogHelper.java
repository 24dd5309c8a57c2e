/*
 * Static helpers that show one-button alert dialogs and record them in the activity's log queue.
 * showWebError first logs the failure, then picks a message: a connection error for a server-error
 * status, the request's own message or error text if it has one, or a generic service error. Both
 * showMessageBox variants log an OK click with the given pop value when the button is pressed, but
 * only for BaseActivity callers.
 */
package com.soldanor.client.android.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soldanor.client.android.httpmanager.HttpRequestHelper;
import com.soldanor.client.android.offers.logging.LogEntryHelper;
import com.soldanor.client.android.offers.logging.Schema;
import com.soldanor.offers.model.RequestState;

/**
 * A collection of public, static methods for displaying Dialogs to the user.
 */

public final class AppDialogHelper {
    /**
     * Private so the class is used only through its static methods.
     */
    private AppDialogHelper() {
    }

    /**
     * A common method (messagebox) for all web request error conditions.
     */
    public static void showWebError(final Activity activity, final RequestState requestState, final int statusCode) {
        logError(activity, requestState, statusCode);
        // The server-error status wins even when the request state carries its own text.
        if (statusCode == HttpRequestHelper.HTTP_INTERNAL_SERVER_ERROR) {
            showConnectionError(activity);
        } else if (requestState != null && (requestState.getMessage() != null || requestState.getError() != null)) {
            // A non-empty message is preferred over the error: message "" with error "timeout"
            // shows "timeout".
            String message = (requestState.getMessage() != null && requestState.getMessage().length() > 0) ? requestState
                    .getMessage() : requestState.getError();
            showMessageBox(activity, activity.getString(R.string.oops), message, Schema.PopValue.ERRWEBSRVC);
        } else {
            // Reached when there is no request state or it has neither a message nor an error.
            showNetworkServiceError(activity);
        }
    }

    /**
     * Shows a Dialog with a connection error message.
     */
    private static void showConnectionError(final Activity activity) {
        showMessageBox(activity, R.string.oops, R.string.connection_error_text, Schema.PopValue.NOCONNECT);
    }

    /**
     * Shows a default/generic Dialog error message.
     */
    private static void showNetworkServiceError(final Activity activity) {
        showMessageBox(activity, R.string.oops, R.string.network_service_error_text, Schema.PopValue.NOWEBSRVC);
    }

    /**
     * Helper method for logging the occurrence of a web request error.
     */
    private static void logError(final Activity activity, final RequestState requestState, final int statusCode) {
        // Only BaseActivity callers can queue log entries, so errors from other activities are
        // shown but not logged.
        if (activity instanceof BaseActivity) {
            String requestId = null;
            StringBuilder sb = new StringBuilder();
            sb.append("statusCode: ");
            sb.append(statusCode);
            if (requestState != null) {
                // The request id stays null when there is no request state, and the detail then
                // holds only the status code.
                requestId = requestState.getRequestId();
                sb.append(" requestState.msg: ");
                // Null message or error values are appended as the text "null", for example
                // "statusCode: 404 requestState.msg: null requestState.err: timeout".
                sb.append(requestState.getMessage());
                sb.append(" requestState.err: ");
                sb.append(requestState.getError());
            }
            BaseActivity ba = (BaseActivity) activity;
            ba.queueLogEntry(LogEntryHelper.createError(ba.getLogPage(), null, requestId, sb.toString()));
        }
    }

    /**
     * Takes ready-made strings, which is how showWebError passes the server's own text.
     */
    public static void showMessageBox(final Activity activity, final String title, final String text,
            final Schema.PopValue popValue) {
        AlertDialog msgDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK click is logged with the pop value before the dialog is
                        // dismissed, so each box's log names which message was acknowledged.
                        if (activity instanceof BaseActivity) {
                            BaseActivity ba = (BaseActivity) activity;
                            ba.queueLogEntry(LogEntryHelper.createPopReqDetail(ba.getLogPage(), Schema.ClickedOn.OK,
                                    popValue, null));
                        }
                        dialog.dismiss();
                    }
                }).create();
        msgDialog.show();
    }

    /**
     * Same dialog as the string version, but the title and message are looked up from resource
     * ids.
     */
    public static void showMessageBox(final Activity activity, final int titleResId, final int messageResId,
            final Schema.PopValue popValue) {
        AlertDialog msgDialog = new AlertDialog.Builder(activity).setTitle(titleResId).setMessage(messageResId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof BaseActivity) {
                            BaseActivity ba = (BaseActivity) activity;
                            ba.queueLogEntry(LogEntryHelper.createPopReqDetail(ba.getLogPage(), Schema.ClickedOn.OK,
                                    popValue, null));
                        }
                        dialog.dismiss();
                    }
                }).create();
        msgDialog.show();
    }
}
