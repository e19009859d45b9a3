/*
 * Request naming a vehicle and a reservation, with four picture file name fields.
 */
package kr.co.renlavel.otoride.model;

public class VehicleStatePictureAddRequest extends CommonRequest {
    public int VehicleID;
    public long ReservationID;
    public String FileName1;
    public String FileName2;
    public String FileName3;
    public String FileName4;

}
