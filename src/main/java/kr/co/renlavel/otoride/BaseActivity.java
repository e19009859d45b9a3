package kr.co.renlavel.otoride;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.fragment.HomeFragment;
import kr.co.renlavel.otoride.fragment.MyPageFragment;
import kr.co.renlavel.otoride.fragment.ReservationFragment;
import kr.co.renlavel.otoride.fragment.SmartKeyFragment;
import kr.co.renlavel.otoride.util.LOG;

/**
 * 메인 액티비티의 공통 기능: 탭 화면(fg_main_tab_fl) 의 Fragment 전환과 로딩 다이얼로그.
 */
public class BaseActivity extends AppCompatActivity {

    /** 로딩 다이얼로그를 띄운 시각 (epoch ms) */
    protected long mStartLoadingTime = 0;

    private ProgressDialog mProgressDialog;

    /** 탭에 해당하는 화면을 새로 만든다. */
    public Fragment getFragment(Tabs tab) {
        // NONE falls through to null, so callers must handle a null fragment. Each call builds a
        // new instance, so the old tab's state is not kept.
        switch (tab) {
            case HOME:
                return new HomeFragment();
            case RESERVE:
                return new ReservationFragment();
            case SMART_KEY:
                return new SmartKeyFragment();
            case MY_PAGE:
                return new MyPageFragment();
            default:
                return null;
        }
    }

    /**
     * 현재 화면 위에 새 화면을 쌓는다 (뒤로 가기로 돌아온다).
     * JavaScript 브리지 스레드에서도 불리므로 UI 스레드에서 처리한다.
     */
    public void addFragment(final Fragment fragment) {
        LOG.d(":" + fragment);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The back stack entry lets the back key return to the previous screen.
                // commitAllowingStateLoss keeps a call made after onSaveInstanceState from
                // throwing, but such a transaction may not survive a restore.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fg_main_tab_fl, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        });
    }

    /** 쌓인 화면을 모두 비우고 탭 화면을 바꾼다. */
    public void replaceFragment(Fragment fragment) {
        LOG.d(":" + fragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping after the state is saved would throw, so in that case the stacked screens are
        // left in place and only the tab is replaced.
        if (!fragmentManager.isStateSaved()) {
            // A null name with INCLUSIVE pops every entry. This is not posted to the UI thread, so
            // replaceFragment must be called there.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentManager.beginTransaction()
                .replace(R.id.fg_main_tab_fl, fragment)
                .commitAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fg_main_tab_fl);
    }

    /** 쌓인 화면이 있으면 하나 꺼내고 true */
    public boolean popBackStackImmediate() {
        return getSupportFragmentManager().popBackStackImmediate();
    }

    /** 로딩 다이얼로그를 띄운다. 이미 떠 있으면 메시지만 바꾼다. */
    public void showLoding(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog on a finishing activity can fail with a bad window token.
                if (isFinishing()) {
                    return;
                }
                // One dialog is reused for every load until removeProgressDialog drops it.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                }
                mProgressDialog.setMessage(msg);
                // A dialog that is already showing only gets its message changed. The cancel flag
                // and start time are left as they were.
                if (!mProgressDialog.isShowing()) {
                    LOG.d(":" + msg);
                    // 새 로딩이 시작되면 이전 취소 상태를 지운다.
                    ProgressDialog.isLoadingCanceled = false;
                    mStartLoadingTime = System.currentTimeMillis();
                    mProgressDialog.show();
                }
            }
        });
    }

    /** 로딩 다이얼로그를 닫는다. 작업 스레드에서도 불린다. */
    public void hideLoding() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hideLoding may come before any showLoding, when the dialog is still null.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    LOG.d(":");
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * This runs directly, not through runOnUiThread, so call it on the UI thread. The next
     * showLoding builds a new dialog.
     */
    void removeProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
}
