/*
 * Response with TerminalNum, SMSIndex and ReservationID; isOk holds when ResponseCode is 0.
 */
package kr.co.renlavel.otoride.model;

public class BeforeExtendReservationResponse extends CommonResponse {
    public String TerminalNum;
    public long SMSIndex;
    public long ReservationID;
}
