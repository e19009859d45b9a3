/*
 * Unlike CommonRequest, its constructor never calls requestNew, so every field in Common keeps its
 * default of an empty string or zero.
 */
package kr.co.renlavel.otoride.model;

public class ReservationIdRequest {
    public CommonRequestType Common;
    public String AppVersion;

    public ReservationIdRequest() {
        this.Common = new CommonRequestType();
    }
}
