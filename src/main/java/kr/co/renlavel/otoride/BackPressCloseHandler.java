package kr.co.renlavel.otoride;

import android.app.Activity;
import android.widget.Toast;

import kr.co.renlavel.otoride.util.LOG;

/**
 * '뒤로' 버튼을 두 번 눌러 앱을 종료한다.
 * 첫 번째 누름은 안내 토스트만 띄우고, 2초 안에 다시 누르면 액티비티를 종료한다.
 * 액티비티의 필드 초기화 시점(onCreate 이전)에 생성되므로 생성자에서는 리소스를 읽지 않는다.
 */
public class BackPressCloseHandler {
    /**
     * The window is measured from the press that showed the guide. Presses at t=0 and t=1500 ms
     * finish the activity. Presses at t=0 and t=2500 ms only show the guide again.
     */
    private static final long EXIT_INTERVAL = 2000; // 2초

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // backKeyPressedTime starts at 0, so the first press always lands here and only shows the
        // guide.
        if (now > backKeyPressedTime + EXIT_INTERVAL) {
            backKeyPressedTime = now;
            showGuide();
            return;
        }

        LOG.d(":finish");
        // Cancels the guide so it does not stay on screen after the activity closes.
        if (toast != null) {
            toast.cancel();
        }
        activity.finish();
    }

    private void showGuide() {
        toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
