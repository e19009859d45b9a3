/*
 * Request pairing the original StartDateTime and EndDateTime with ModifyStartDateTime; it carries
 * no modified end.
 */
package kr.co.renlavel.otoride.model;

public class CompleteMoveUpReservationRequest extends CommonRequest {
    public int VehicleID;
    public long ReservationID;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;
    public String ModifyStartDateTime;

}
