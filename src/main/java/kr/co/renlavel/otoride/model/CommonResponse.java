package kr.co.renlavel.otoride.model;

/**
 * Common is never null after construction, so isOk can read it directly.
 */
public class CommonResponse {

    public CommonResponseType Common;

    public CommonResponse() {
        this.Common = new CommonResponseType();
    }

    /**
     * True only when ResponseCode is 0; a missing code also reads as 0 and counts as success.
     */
    public boolean isOk() {
        return this.Common.ResponseCode == 0;
    }

    /** 응답의 상세 메시지, 응답을 받지 못했으면 (response 가 null) null */
    public static String detail(CommonResponse response) {
        return response == null || response.Common == null ? null : response.Common.ResponseDetail;
    }
}
