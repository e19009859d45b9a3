/*
 * Shows the server's main page in the shared web view fragment: it sets the address before the
 * parent's view setup, then applies a blank title with the home tab and background.
 */
package kr.co.renlavel.otoride.fragment;

import android.os.Bundle;
import android.view.View;

import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.Tabs;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;

public class HomeFragment extends WebViewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.setUrl(Constants.serverAddress + WebPageURLGateway.MAIN_URL_PREFIX_STR);
        super.onViewCreated(view, savedInstanceState);
        setTitleTheme(new WebPageURLGateway.Theme("", Tabs.HOME).enableBackground());
    }
}
