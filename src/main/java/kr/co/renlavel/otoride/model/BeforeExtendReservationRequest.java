/*
 * Request naming a vehicle and reservation, its current start and end, and ModifyEndDateTime.
 */
package kr.co.renlavel.otoride.model;

public class BeforeExtendReservationRequest extends CommonRequest {
    public int VehicleID;
    public long ReservationID;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;
    public String ModifyEndDateTime;

}
