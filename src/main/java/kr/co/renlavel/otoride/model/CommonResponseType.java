/*
 * Response header: ResponseCode starts at 0, so an unfilled response already passes
 * CommonResponse.isOk.
 */
package kr.co.renlavel.otoride.model;

public class CommonResponseType {

    public CommonResponseType() {
    }

    // Data Type
    public String Cipher = "";
    public int ResponseCode = 0;
    public String ResponseDetail = "";
    public String ServerSessionID = "";
    public String TimeStamp = "";

}
