/*
 * Turns WebView load errors into dialogs in two flavours. The login flavour takes an abort label
 * from the caller; the pay flavour finishes through a ResultReturner. Both do nothing if the
 * activity is finishing, and both treat the bundled loading page separately, offering only a
 * cancel button that does nothing. For any other url the error code picks the dialog. Proxy
 * authentication gets its own alert. Bad url and authentication errors fall through to a fatal
 * alert. Unsupported schemes also fall through unless the url is a JS command, which gets no
 * dialog. Every other code offers reload or abort.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.widget.MessageDialogHelper;

public class WebErrorHandler {
    /**
     * Supplies the login-failed abort label. showErrorWithAction checks again whether the activity
     * is finishing.
     */
    public static void showError(Activity activity, WebView view, int errorCode, String description, String failingUrl) {
        if (!activity.isFinishing()) {
            showErrorWithAction(activity, view, errorCode, description, failingUrl, activity.getResources().getString(R.string.netease_mpay__login_login_failed_login_act_abort));
        }
    }

    public static void showErrorWithAction(Activity activity, WebView view, int errorCode, String description, String failingUrl, String actionTitle) {
        if (!activity.isFinishing()) {
            MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
            Resources resources = activity.getResources();
            LogUtil.logMessage("WebView got error: " + (description == null ? "null" : description));
            // failingUrl must be non-null, since it is compared here to single out the local
            // loading page.
            if (!failingUrl.equals("file:///android_asset/netease_mpay/loading.html")) {
                // Errors that break out of the switch end in the fatal dialog below
                switch (errorCode) {
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_AUTHENTICATION:
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                        break;

                    // A JS command url returns with no dialog. Any other url with an unsupported
                    // scheme falls through to the fatal dialog.
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        if (!WebCommandHandler.isJsCommand(failingUrl)) {
                            break;
                        }
                        return;

                    // A single-button alert, whose button sets result 4 and finishes the activity.
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                        dialogHelper.showAlertDialog(resources.getString(R.string.netease_mpay__login_login_failed_network_err_proxy),
                                actionTitle, new ProxyErrorListener(activity));
                        return;
                    // Any other code is treated as retriable. The user can reload the same view,
                    // or abort with result 4.
                    default:
                        dialogHelper.showConfirmDialog(resources.getString(R.string.netease_mpay__login_login_failed_network_err_retriable),
                                resources.getString(R.string.netease_mpay__login_login_failed_login_act_refresh),
                                new ReloadClickListener(view),
                                actionTitle,
                                new RetryErrorListener(activity),
                                false);
                        return;
                }
                // Reached for bad url, authentication, unsupported auth scheme and non-command
                // unsupported-scheme errors.
                LogUtil.logMessage("*** ERROR_BAD_URL ***");

                dialogHelper.showAlertDialog(resources.getString(R.string.netease_mpay__login_login_failed_network_err_fatal),
                        actionTitle, new FatalErrorListener(activity));
            } else {
                // A failure of the local loading page only shows a message. Its button does
                // nothing, so the activity stays open.
                dialogHelper.showAlertDialog(resources.getString(R.string.netease_mpay__login_login_failed_network_err_local_file),
                        resources.getString(R.string.netease_mpay__login_login_failed_login_act_cancel),
                        new NoOpClickListener());
            }
        }
    }

    /**
     * Same decision tree as showErrorWithAction, but with pay strings and ResultReturner-based
     * listeners. The activity must be a FragmentActivity for the cast below.
     */
    public static void showPayError(Activity activity, WebView view, int errorCode, String description, String failingUrl) {
        if (!activity.isFinishing()) {
            MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
            Resources resources = activity.getResources();
            ResultReturner cashier = new ResultReturner((FragmentActivity) activity);
            LogUtil.logMessage("WebView got error: " + (description == null ? "null" : description));
            if (!failingUrl.equals("file:///android_asset/netease_mpay/loading.html")) {
                // Errors that break out of the switch end in the fatal dialog below
                switch (errorCode) {
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_AUTHENTICATION:
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                        break;

                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                        if (!WebCommandHandler.isJsCommand(failingUrl)) {
                            break;
                        }
                        return;

                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                        // The proxy alert uses DialogDismissListener, the fatal alert uses
                        // DialogCancelListener, and the retry dialog's abort uses
                        // PayCancelListener, which fails with code 2.
                        dialogHelper.showAlertDialog(resources.getString(R.string.netease_mpay__network_err_proxy),
                                resources.getString(R.string.netease_mpay__pay_act_abort),
                                new DialogDismissListener(cashier));
                        return;

                    default:
                        dialogHelper.showConfirmDialog(resources.getString(R.string.netease_mpay__network_err_retriable),
                                resources.getString(R.string.netease_mpay__pay_act_refresh),
                                new ReloadClickListener(view),
                                resources.getString(R.string.netease_mpay__pay_act_abort),
                                new PayCancelListener(cashier),
                                false);
                        return;
                }
                LogUtil.logMessage("*** ERROR_BAD_URL ***");

                dialogHelper.showAlertDialog(resources.getString(R.string.netease_mpay__network_err_fatal),
                        resources.getString(R.string.netease_mpay__pay_act_abort),
                        new DialogCancelListener(cashier));
            } else {
                // NoOpDialogListener plays the part here that NoOpClickListener plays in the login
                // flavour.
                dialogHelper.showAlertDialog(resources.getString(R.string.netease_mpay__network_err_local_file),
                        resources.getString(R.string.netease_mpay__pay_act_cancel),
                        new NoOpDialogListener());
            }
        }
    }

}
