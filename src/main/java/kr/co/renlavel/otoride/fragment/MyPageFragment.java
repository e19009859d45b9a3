/*
 * Shows the my-page web content in the inherited web view, pointing it at the server's my-page
 * index and setting a title bar without a back button.
 */
package kr.co.renlavel.otoride.fragment;

import android.os.Bundle;
import android.view.View;

import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;

/**
 * 마이페이지 Fragment
 */
public class MyPageFragment extends WebViewFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /**
         * 마이페이지 인덱스 URL 을 지정한다.
         */
        this.setUrl(Constants.serverAddress + WebPageURLGateway.MYPAGE_INDEX_URL_PREFIX_STR);

        super.onViewCreated(view, savedInstanceState);

        /**
         * AppBar 의 설정을 BackButton 이 없도록 한다.
         */
        this.setTitleTheme(new WebPageURLGateway.Theme(getString(R.string.main_mypage)).setBackEnable(false));
    }
}
