/*
 * Handles load failures in the Payment WebView by stopping the load and showing a toast asking the
 * user to reconnect. Unlike the ads and article handlers, it does not load an offline page. Only
 * the older callback records the failing URL in payment.currentUrl.
 */
package app.exam.preparation;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

class PaymentErrorClient extends Payment.BaseWebViewClient {
    final Payment payment;

    PaymentErrorClient(Payment payment) {
        // Payment.BaseWebViewClient is an inner class, so the given payment instance is passed as
        // its enclosing instance.
        payment.super();
        this.payment = payment;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Remember the failed URL
        payment.currentUrl = failingUrl;

        payment.webView.stopLoading();
        Toast.makeText(payment.getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors from sub-resources are ignored; only a failed main-frame load stops the page and
        // shows the toast.
        if (!request.isForMainFrame()) return;
        payment.webView.stopLoading();
        Toast.makeText(payment.getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
        payment.webView.stopLoading();
    }
}
