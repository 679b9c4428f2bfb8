package com.syvabex.lockscreen.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.locker.lockscreen.security.R;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.TestSupport;

import example.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Forgot password: signing in with the recovery account removes the password, another account is refused. */
@RunWith(RobolectricTestRunner.class)
public class SecFindPasswordActivityTest {
    private SignInServer server;

    @Before
    public void setUp() throws Exception {
        // Both base URLs point at one local server, set before the activity opens, so the sign-in
        // page and the user-info lookup are both answered locally.
        server = new SignInServer().start();
        System.setProperty("lockscreen.signin.base", server.base());
        System.setProperty("lockscreen.userinfo.base", server.base());
        // A password is saved first so there is something to remove.
        PasswordManager.setSecurityType(1);
        PasswordManager.savePassword("1234");
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped.
        server.stop();
    }

    @Test
    public void recoveryEmailAccountRemovesPassword() throws Exception {
        LockerPrefs.setSecEmail("owner@example.com");
        Activity find = open();
        // The case differs from the saved recovery email, yet it is still accepted.
        signIn(find, "Owner@Example.com");
        assertTrue(removed());
        assertTrue(TestSupport.waitFor(find::isFinishing, 2000));
    }

    @Test
    public void otherAccountShowsFailedDialogThenGoogleAccountWorks() throws Exception {
        // With no recovery email, the Google account on the device is the one accepted.
        LockerPrefs.setSecEmail(null);
        shadowOf(AccountManager.get(TestSupport.app())).addAccount(new Account("first@gmail.com", "com.google"));
        Activity find = open();
        // A different account is refused, and the password stays.
        signIn(find, "someone@gmail.com");
        assertFalse(removed());
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertTrue(PasswordManager.isSecurityEnabled());

        // Try again only closes the dialog. The same page takes the next sign-in.
        failed.findViewById(R.id.lk_sec_try).performClick();
        assertFalse(failed.isShowing());
        signIn(find, "first@gmail.com");
        assertTrue(removed());
    }

    private static Activity open() {
        return Robolectric.buildActivity(SecFindPasswordActivity.class,
                new Intent().putExtra(SecurityGuideDialogActivity.EXTRA_SETUP_FROM, 2)).setup().get();
    }

    /** What the browser does: posts the account on the sign-in page it was sent to, and hands the redirect to the client. */
    private static void signIn(Activity find, String account) throws Exception {
        WebView web = (WebView) find.findViewById(R.id.lk_security_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page must come from the local server, or the post below would go elsewhere.
        assertTrue(page.startsWith(System.getProperty("lockscreen.signin.base")));
        HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
        // The redirect is not followed, so its Location can be handed to the WebView client as a
        // browser would.
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("email=" + AuthUtils.urlEncode(account)).getBytes("UTF-8"));
        out.close();
        assertEquals(302, conn.getResponseCode());
        String redirect = conn.getHeaderField("Location");
        // The client must take the redirect over itself by returning true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
    }

    /** Waits (bounded) for the user-info answer: true once the password is gone, false when the failed dialog came instead. */
    private static boolean removed() {
        // The wait's result is ignored. The answer comes from the password state alone, so a
        // timeout reads as not removed.
        TestSupport.waitFor(() -> !PasswordManager.isSecurityEnabled()
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return !PasswordManager.isSecurityEnabled();
    }
}
