package com.syvabex.lockscreen;

import static com.syvabex.lockscreen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.locker.lockscreen.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** About (name, version, the privacy policy and help pages) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {

    /**
     * The two pages use different ids, R.id.webview and R.id.webView, so the caller passes the id.
     */
    static String page(Activity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    static String toast() {
        // Expects the latest toast's view to be a TextView; any other view fails the cast.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void aboutPagesFromAssets() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // contains, not equals: the label holds more than the version name.
        assertTrue(((TextView) about.findViewById(R.id.lk_about_version)).getText().toString().contains(version));

        about.findViewById(R.id.lk_about_help).performClick();
        Activity help = startNext();
        assertTrue(help instanceof HelperActivity);
        assertEquals("file:///android_asset/help.html", page(help, R.id.webview));
        assertEquals(about.getString(R.string.lk_about_help), ((TextView) help.findViewById(R.id.title)).getText().toString());
        // open throws when the asset is missing, so the file is checked, not only the URL.
        assertNotNull(app().getAssets().open("help.html"));

        // The policy in the device's language when the assets hold it, else the default one.
        about.findViewById(R.id.lk_about_privacy).performClick();
        Activity policy = startNext();
        assertTrue(policy instanceof PrivacyPolicyActivity);
        // Under the test's default locale, the default policy file is expected.
        assertEquals("file:///android_asset/policy.html", page(policy, R.id.webView));
        assertNotNull(app().getAssets().open("policy.html"));
    }

    @Test
    public void feedbackDraftThenSent() {
        // The key is spelled "prifex" as the activity reads it. Its value prefixes the content, as
        // the JSON below shows.
        Intent intent = new Intent(app(), FeedbackActivity.class).putExtra("prifex", "#MAIN#");
        ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        c.get().findViewById(R.id.lk_fb_send).performClick();
        // An empty send only shows this toast; the page stays open.
        assertEquals(app().getString(R.string.lk_fb_empty_toast), toast());
        idle(3500);
        ((EditText) c.get().findViewById(R.id.lk_fb_content)).setText("too dark at night");
        ((EditText) c.get().findViewById(R.id.lk_fb_contact)).setText("ann@example.com");
        // Tearing the page down keeps what was typed as a draft, which the reopen below checks.
        c.pause().stop().destroy();

        // Opened again: the draft is there; sent: reported, toasted, draft cleared.
        c = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        assertEquals("too dark at night", ((EditText) c.get().findViewById(R.id.lk_fb_content)).getText().toString());
        assertEquals("ann@example.com", ((EditText) c.get().findViewById(R.id.lk_fb_contact)).getText().toString());
        c.get().findViewById(R.id.lk_fb_send).performClick();
        // The report is the last event recorded.
        com.daldato.dxservice.core.b.Event sent = com.daldato.dxservice.core.b.events.get(com.daldato.dxservice.core.b.events.size() - 1);
        assertEquals("feedback", sent.id);
        assertEquals("{\"content\":\"#MAIN#too dark at night\",\"contact\":\"ann@example.com\"}", sent.value.toString());
        assertEquals(app().getString(R.string.lk_fb_sent_toast), toast());
        assertTrue(c.get().isFinishing());
        // The draft is checked after pause, so sending must leave it empty and not have it saved
        // again.
        c.pause();
        assertEquals("", LockerPrefs.getFbContent());
        assertEquals("", LockerPrefs.getFbContactMsg());
    }
}
