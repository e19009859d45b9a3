package kr.co.renlavel.otoride;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * 차량 이미지를 받는 Picasso. 서버의 TLS 인증서와 호스트 이름은 플랫폼의 기본 검사를 따른다.
 */
public class PicassoTrustAll {
    private static Picasso mInstance = null;

    private PicassoTrustAll() {
    }

    /**
     * Synchronized so that two threads cannot build two instances. Only the first call's context
     * reaches the builder; later contexts are ignored.
     */
    public static synchronized Picasso getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Picasso.Builder(context).build();
        }
        return mInstance;
    }
}
