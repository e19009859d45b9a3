/*
 * Response with reservation times, TerminalNum, SMSIndex, and the IsKeypad and KeypadCode strings;
 * every string starts null.
 */
package kr.co.renlavel.otoride.model;

public class LatestReservationResponse extends CommonResponse {
    public long ReservationID;
    public String StartDateTime;
    public String EndDateTime;
    public String TerminalNum;
    public long SMSIndex;
    public String IsKeypad;
    public String KeypadCode;

}
