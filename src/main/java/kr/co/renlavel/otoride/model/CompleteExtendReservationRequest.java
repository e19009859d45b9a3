/*
 * Request sending both the original and the modified start and end, with the vehicle and
 * reservation IDs.
 */
package kr.co.renlavel.otoride.model;

public class CompleteExtendReservationRequest extends CommonRequest {
    public int VehicleID;
    public long ReservationID;
    public String ModifyStartDateTime;
    public String ModifyEndDateTime;
    public String ResType;
    public String StartDateTime;
    public String EndDateTime;

}
