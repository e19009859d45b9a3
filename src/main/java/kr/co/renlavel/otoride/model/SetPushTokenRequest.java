/*
 * Request with TOKEN and REGID strings and a fixed final OS value.
 */
package kr.co.renlavel.otoride.model;

public class SetPushTokenRequest extends CommonRequest {
    public String TOKEN;
    public String REGID;
    public final String OS = "android";
}
