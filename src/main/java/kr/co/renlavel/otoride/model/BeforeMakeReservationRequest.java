package kr.co.renlavel.otoride.model;

/**
 * Common fields are filled at construction, so create it just before sending.
 */
public class BeforeMakeReservationRequest extends CommonRequest {
    public int VehicleID;
    public String StartDateTime;
    public String EndDateTime;
    public String CoDriverID;
    public String ResType;
    public String DriveObject; //공유예약이면 1로 셋팅("1" : 공유예약, "0" 혹은 "" : 일반예약)

}
