/*
 * Intercepts taps on links in a TextView. On finger-up it maps the touch to a character offset,
 * and if a URLSpan covers that offset it opens the link as an in-app screen through openAgreement,
 * instead of letting the span's own click run. An agreement link whose lowercase URL contains one
 * of three known prefixes is swapped for the matching URL from Constants; any other link opens
 * unchanged.
 */
package kr.co.renlavel.otoride.fragment;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.util.LOG;

/**
 * 약관 문구의 링크를 누르면 외부 브라우저 대신 앱 안의 WebViewFragment 로 연다.
 * 약관 링크(개인정보, 차량, 이용약관)는 서버 주소의 약관 페이지로 연결한다.
 */
public class AgreementURLLinkMovementMethod extends LinkMovementMethod {

    private final ActivityMainFragment activity;

    public AgreementURLLinkMovementMethod(ActivityMainFragment activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates are relative to the view. Subtracting the padding and adding the
            // scroll gives coordinates in the text layout, which getLineForVertical and
            // getOffsetForHorizontal expect.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);

                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                if (links.length != 0) {
                    openAgreement(links[0].getURL());
                    return true;
                }
            }
        }
        // Other actions, and an up with no link under it, fall through to the platform handling.
        return super.onTouchEvent(widget, buffer, event);
    }

    private void openAgreement(String url) {
        String lowerUrl = url.toLowerCase();
        // The checks run in order, and the first match wins.
        if (lowerUrl.contains(WebPageURLGateway.CUSTOMER_PERSONAL_INFO_CLAUSE_URL_PREFIX_STR)) {
            url = Constants.getPrivateInfoAgreementURLString();
        } else if (lowerUrl.contains(WebPageURLGateway.CUSTOMER_CARCLAUSE_URL_PREFIX_STR)) {
            url = Constants.getCarAgreementURLString();
        } else if (lowerUrl.contains(WebPageURLGateway.CUSTOMER_USECLAUSE_URL_PREFIX_STR)) {
            url = Constants.getServiceAgreementURLString();
        }
        LOG.d(":" + url);
        if (activity != null) {
            activity.addFragment(new WebViewFragment().setUrl(url));
        }
    }
}
