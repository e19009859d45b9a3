/*
 * One entry of AvailableVehiclesResponse.List: vehicle details, prices, an IsReservation string,
 * and a ReservationInfo array of start and end pairs.
 */
package kr.co.renlavel.otoride.model;

public class VehicleItem {
    public int VehicleID;
    public String VechicleModel;
    public int RentalPrice;
    public String FuelType;
    public int FuelPrice;
    public String VehicleImage;
    public String VehicleNumber;
    public String VechicleZone;
    public String VechicleFloor;
    public String IsReservation;
    public ReservedDateTimeBlock[] ReservationInfo;

}
