package photo.corner.navigationkey.com.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import app.util.AppConfig;

/**
 * Shows the privacy policy page whose link the app-link service gave (AppConfig.privacyLink).
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // privacyLink is null until a load succeeds. Before then, the second splash shows a toast
        // instead of opening this screen.
        webView.loadUrl(AppConfig.privacyLink);
    }
}
