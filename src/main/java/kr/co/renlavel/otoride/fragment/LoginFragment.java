/*
 * Shows the server's member login page in the shared web view fragment: it sets the address before
 * the parent's view setup, then applies a blank home-tab title with background.
 */
package kr.co.renlavel.otoride.fragment;

import android.os.Bundle;
import android.view.View;

import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.Tabs;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;

public class LoginFragment extends WebViewFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.setUrl(Constants.serverAddress + WebPageURLGateway.MEMBER_LOGIN_URL_PREFIX_STR);
        super.onViewCreated(view, savedInstanceState);
        setTitleTheme(new WebPageURLGateway.Theme("", Tabs.HOME).enableBackground());
    }
}
