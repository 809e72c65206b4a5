/*
 * Checks that every agreement and privacy link opens the in-app web page with the expected URL:
 * the two links on the login screen, the two clickable spans of the privacy dialog and the three
 * entries of the agreement menu. open taps a view and hands over to page, which takes the next
 * started intent, builds the HtmlActivity from it and compares the WebView's last loaded URL. web
 * digs that WebView out of the html_web container. The login links use one URL base; the dialog
 * and the menu use the other.
 */
package com.health.remode.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.health.remode.ServerTest;
import com.health.remode.activity.login.LoginActivity;
import com.health.remode.base.App;
import com.health.remode.play.R;
import com.health.remode.view.widget.PrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: agreement and privacy pages opened from Login, the privacy dialog and AgreementActivity. */
public class HtmlTest extends ServerTest {
    /**
     * Two URL bases: the login screen's links load pages under SITE, the dialog and the agreement
     * menu under APP.
     */
    private static final String SITE = "https://www.rehab-service.example/", APP = "https://app.example/";

    /** Taps the view, checks the page that opens and that it loads the url; returns the page. */
    private HtmlActivity open(Activity from, int id, String url) {
        from.findViewById(id).performClick();
        return page(from, url);
    }

    /**
     * Fails unless the next started intent targets HtmlActivity, then builds the page from that
     * very intent, so its extras decide which URL gets loaded.
     */
    private HtmlActivity page(Activity from, String url) {
        Intent next = nextStarted(from);
        assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, next).setup().get();
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
        return page;
    }

    /**
     * The WebView is a child of html_web rather than that view itself, so the loop checks children
     * by index until one is a WebView.
     */
    private static WebView web(HtmlActivity page) {
        ViewGroup swipe = page.findViewById(R.id.html_web);
        for (int i = 0; ; i++) {
            if (swipe.getChildAt(i) instanceof WebView) return (WebView) swipe.getChildAt(i);
        }
    }

    @Test
    public void pageShowsTitleAndGoesBack() {
        LoginActivity login = start(LoginActivity.class);
        HtmlActivity page = open(login, R.id.login_user, SITE + "patient.html");
        WebView web = web(page);
        // Calls the chrome client's title callback directly, as a loaded page would, so the bar's
        // second child should then show that title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户协议");
        ViewGroup bar = page.findViewById(R.id.html_title);
        assertEquals("用户协议", ((TextView) bar.getChildAt(1)).getText().toString());
        // The bar's first child works as back: clicking it finishes the page.
        bar.getChildAt(0).performClick();
        assertTrue(page.isFinishing());
        // The login screen still opens its second link after the first page closed.
        open(login, R.id.login_yinsi, SITE + "patientPrivacy.html");
    }

    @Test
    public void privacyDialogLinks() {
        LoginActivity login = start(LoginActivity.class);
        PrivacyDialog dialog = new PrivacyDialog(login);
        dialog.show();
        TextView text = dialog.findViewById(R.id.home_privacy_constent1);
        Spanned content = (Spanned) text.getText();
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        // The test expects the spans in the order of the names array below, first the user
        // agreement, then the privacy policy.
        assertEquals(2, links.length);
        String[] names = {"《用户协议书》", "《隐私政策》"}, urls = {"patient.html", "patientPrivacy.html"};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], content.subSequence(content.getSpanStart(links[i]), content.getSpanEnd(links[i])).toString());
            // Clicking the span with the dialog's text view starts the page from the login
            // activity that owns the dialog.
            links[i].onClick(text);
            page(login, APP + urls[i]);
        }
    }

    @Test
    public void agreementMenu() throws Exception {
        AgreementActivity menu = start(AgreementActivity.class);
        open(menu, R.id.agreement_user, APP + "patient.html");
        open(menu, R.id.agreement_yinsi, APP + "patientPrivacy.html");
        // Unlike the other two entries, the paid-service agreement loads from the app's own host.
        // The GET below checks that the server answers that path with an HTML page carrying the
        // expected title.
        open(menu, R.id.agreement_pay, App.HOST + "/agreement/pay");
        assertTrue(call("GET", "/agreement/pay", null, "").contains("<title>付费服务协议</title>"));
    }
}
