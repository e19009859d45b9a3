/*
 * Two start checks through AppDriver.start. Online, the app opens on the first of four tabs with
 * HomeFragment and the main page loaded. After SmartKeyRulesTest.offline, the start lands on
 * LoginFragment, still on the first tab, with one dialog shown.
 */
package kr.co.renlavel.otoride;

import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.renlavel.otoride.fragment.HomeFragment;
import kr.co.renlavel.otoride.fragment.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsFourTabsAndTheMainPage() throws Exception {
        ActivityMainFragment activity = AppDriver.start();

        TabLayout tabs = activity.findViewById(R.id.fg_main_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        WebView webView = activity.findViewById(R.id.webview);
        // Compared by suffix only, so the server address does not matter; the failure message is
        // the URL actually loaded.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().endsWith("/main/index"));
    }

    @Test
    public void offlineAndLoggedOutTheStartShowsTheLoginPage() throws Exception {
        SmartKeyRulesTest.offline();
        ActivityMainFragment activity = AppDriver.start();
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof LoginFragment);
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.fg_main_tabs)).getSelectedTabPosition());
        // Counts every dialog shown so far in this test, so exactly one must have appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
