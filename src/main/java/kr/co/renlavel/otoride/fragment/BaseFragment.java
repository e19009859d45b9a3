/*
 * Base for screens hosted in ActivityMainFragment. The host is captured in onAttach. A navigation
 * bar holder is made for each created view and dropped when that view is destroyed, and
 * setTitleTheme writes the screen theme to the bar and to the host's tabs. The dialog helpers
 * build CustomDialog instances on the current activity and do nothing once the fragment is
 * detached. The loading helpers forward to the host's shared loading dialog.
 */
package kr.co.renlavel.otoride.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.dialog.CustomDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.viewholder.NavigationBarViewHolder;

/**
 * 모든 화면 Fragment 의 공통 기능: 네비게이션 바, 다이얼로그, 로딩 표시.
 */
public class BaseFragment extends Fragment {

    /** 이 화면을 띄운 메인 액티비티 (onAttach 에서 설정) */
    protected ActivityMainFragment activity;

    private NavigationBarViewHolder navigationBarViewHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null, and every helper that reads it then does nothing.
        if (context instanceof ActivityMainFragment) {
            activity = (ActivityMainFragment) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navigationBarViewHolder = new NavigationBarViewHolder(view);
    }

    @Override
    public void onDestroyView() {
        // Released before super so that a late setTitleTheme call sees null and returns.
        if (navigationBarViewHolder != null) {
            navigationBarViewHolder.onDestroy(navigationBarViewHolder);
            navigationBarViewHolder = null;
        }
        super.onDestroyView();
    }

    /** 화면 테마를 네비게이션 바와 현재 탭에 반영한다. */
    public void setTitleTheme(WebPageURLGateway.Theme theme) {
        LOG.d(":" + theme.title + "|" + theme.tabs);
        // 화면이 없어진 뒤 늦게 온 페이지 완료 등은 무시한다.
        if (navigationBarViewHolder == null) {
            return;
        }
        navigationBarViewHolder.setTitle(theme.title);
        navigationBarViewHolder.enableBackButton(theme.isBackEnable);
        // The bar background is shown only when the theme names a resource, that is when backResId
        // is not 0.
        navigationBarViewHolder.enableBackground(theme.backResId != 0);
        if (activity != null) {
            activity.updateTab(theme.tabs);
        }
    }

    public void showDialog(String msg, DialogInterface.OnClickListener ok) {
        if (getActivity() == null) {
            return;
        }
        // The dialog can't be cancelled and has one confirm button, so the user must press it; ok,
        // if given, is called as the dialog closes.
        new CustomDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.common_confirm), ok)
                .show();
    }

    public void showChoiceDialog(String msg, DialogInterface.OnClickListener yes) {
        showChoiceDialog(msg, yes, null);
    }

    public void showChoiceDialog(String msg, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        if (getActivity() == null) {
            return;
        }
        showChoiceDialog(getString(R.string.app_name), msg, yes, no);
    }

    public void showChoiceDialog(String title, String msg, DialogInterface.OnClickListener yes) {
        showChoiceDialog(title, msg, yes, null);
    }

    /**
     * Every showChoiceDialog overload ends here. A null listener makes that button just close the
     * dialog.
     */
    private void showChoiceDialog(String title, String msg, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        if (getActivity() == null) {
            return;
        }
        new CustomDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.common_confirm), yes)
                .setNegativeButton(getString(R.string.common_cancel), no)
                .show();
    }

    /** 화면을 다시 만든다 (onCreateView / onViewCreated 가 다시 불려 데이터를 새로 읽는다). */
    public void refreshFragment() {
        LOG.d(":");
        if (getFragmentManager() == null) {
            return;
        }
        // Detaching and attaching the same fragment destroys and rebuilds its view. Allowing state
        // loss keeps this from throwing after the host has saved its state, but the change may
        // then be dropped.
        getFragmentManager().beginTransaction()
                .detach(this)
                .attach(this)
                .commitAllowingStateLoss();
    }

    public void showProgressDialog() {
        if (activity != null) {
            // An empty message makes ProgressDialog show the spinner alone.
            activity.showLoding("");
        }
    }

    public void hideProgressDialog() {
        if (activity != null) {
            activity.hideLoding();
        }
    }

    public void hideSoftKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** 비행기 모드 여부 */
    public boolean isAirPlaneMode() {
        // A missing setting reads as 0, which counts as not in airplane mode.
        return Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
