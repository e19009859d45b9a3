/*
 * Request with vehicle, reservation, current start and end, and a separate ModifyStartDateTime
 * string.
 */
package kr.co.renlavel.otoride.model;

public class BeforeMoveUpReservationRequest extends CommonRequest {
    public int VehicleID;
    public long ReservationID;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;
    public String ModifyStartDateTime;

}
