/*
 * Response with TerminalNum, SMSIndex and ReservationID beside the Common response header.
 */
package kr.co.renlavel.otoride.model;

public class BeforeMoveUpReservationResponse extends CommonResponse {
    public String TerminalNum;
    public long SMSIndex;
    public long ReservationID;

}
