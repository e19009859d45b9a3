/*
 * Response carrying reservation and vehicle details: IDs, start and end times, ResType, vehicle
 * number, model and image.
 */
package kr.co.renlavel.otoride.model;

public class SetPushTokenResponse extends CommonResponse {
    public long ReservationID;
    public int VehicleID;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;
    public String VehicleNumber;
    public String VehicleModel;
    public String VehicleImage;
}
