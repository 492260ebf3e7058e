/*
 * Tests the launch path from the logo screen. On the first run, after a delay, the logo opens the
 * bundled guide page, and the page's finish link leads to login. On later runs it shows a
 * skippable countdown, then goes to login, or to the new home when an access token is set. Time is
 * advanced by idling the main looper, so delays pass without real waiting. KLCZConfig's
 * welcome-page flag and access token decide which branch is taken.
 */
package com.garvilor.dyapp;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvilor.dyapp.activity.KLCZLocalWebActivity;
import com.garvilor.dyapp.activity.KLCZLoginActivity;
import com.garvilor.dyapp.activity.KLCZLogoActivity;
import com.garvilor.dyapp.activity.KLCZNewHomeActivity;
import com.garvilor.dyapp.config.KLCZConfig;
import com.garvilor.dyapp.view.KLCZTitleBarView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start from its launcher (README: the start command runs this class). */
public class StartTest extends DyTestBase {

    @Test
    public void firstRunShowsTheGuideWhoseLinkOpensLogin() {
        KLCZLogoActivity logo = launch(KLCZLogoActivity.class, null).get();
        // Two seconds of looper time let the logo's first delay pass so that it starts the next
        // screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent guide = nextStarted(logo);
        assertEquals(KLCZLocalWebActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("guide.html", guide.getStringExtra("web_name"));
        assertTrue(logo.isFinishing());

        KLCZLocalWebActivity web = launch(KLCZLocalWebActivity.class, guide).get();
        WebView page = (WebView) web.findViewById(R.id.ww_content);
        ShadowWebView shadowPage = shadowOf(page);
        // The web_name extra is resolved to a file under android_asset, and without a web_title
        // extra the title bar stays hidden.
        assertEquals("file:///android_asset/guide.html", shadowPage.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.klczTitleBar).getVisibility());
        // Calling the WebViewClient directly with the finish URL stands for tapping the page's
        // link; it must start login and record the welcome page as watched.
        shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "xiaomaolv://finish/WelcomePage");
        assertEquals(KLCZLoginActivity.class.getName(), nextStarted(web).getComponent().getClassName());
        assertEquals(1, KLCZConfig.getWatchWelcomePage());

        KLCZLoginActivity login = launch(KLCZLoginActivity.class, null).get();
        assertEquals(str(R.string.login), ((TextView) login.findViewById(R.id.title_bar_title)).getText().toString());
    }

    @Test
    public void laterRunsCountDownTheAdThenGoToLoginOrHome() {
        // Marking the welcome page as watched selects the countdown branch.
        KLCZConfig.setWatchWelcomePage(1);
        KLCZLogoActivity logo = launch(KLCZLogoActivity.class, null).get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView skip = (TextView) logo.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // After the first delay the skip label shows 3; five more seconds let the countdown run
        // out, and with no token set it opens login.
        assertEquals(str(R.string.skip, "3"), skip.getText().toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(KLCZLoginActivity.class.getName(), nextStarted(logo).getComponent().getClassName());

        // With a token set, tapping skip goes straight to the new home.
        KLCZConfig.setAccessToken("token");
        KLCZLogoActivity again = launch(KLCZLogoActivity.class, null).get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        again.findViewById(R.id.skip).performClick();
        assertEquals(KLCZNewHomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void backDuringTheFirstDelayOpensNothingAfterwards() {
        ActivityController<KLCZLogoActivity> c = launch(KLCZLogoActivity.class, null);
        // Backing out and destroying the logo before its delay ends, then idling past all timers,
        // must start nothing.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(nextStarted(c.get()));
    }

    @Test
    public void bundledPageWithATitleShowsTheTitleBar() {
        // With a web_title extra the title bar is shown with that text, and its back action
        // finishes the screen.
        Intent intent = new Intent();
        intent.putExtra("web_name", "usage_sa.html");
        intent.putExtra("web_title", "服务协议");
        KLCZLocalWebActivity web = launch(KLCZLocalWebActivity.class, intent).get();
        assertEquals("file:///android_asset/usage_sa.html", shadowOf((WebView) web.findViewById(R.id.ww_content)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.klczTitleBar).getVisibility());
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.title_bar_title)).getText().toString());
        web.findViewById(KLCZTitleBarView.ACTION_BACK).performClick();
        assertTrue(web.isFinishing());
    }
}
