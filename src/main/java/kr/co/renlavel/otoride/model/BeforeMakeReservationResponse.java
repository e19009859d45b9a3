/*
 * TerminalNum, SMSIndex and ReservationID default to null and 0 until assigned.
 */
package kr.co.renlavel.otoride.model;

public class BeforeMakeReservationResponse extends CommonResponse {
    public String TerminalNum;
    public long SMSIndex;
    public long ReservationID;

}
