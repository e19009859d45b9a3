/*
 * Response returning TerminalNum, SMSIndex and ReservationID beside the Common header.
 */
package kr.co.renlavel.otoride.model;

public class VehicleReturnResponse extends CommonResponse {
    public String TerminalNum;
    public long SMSIndex;
    public long ReservationID;

}
