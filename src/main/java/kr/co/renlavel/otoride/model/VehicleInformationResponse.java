/*
 * Response describing one vehicle: number, model and image, zone and floor, fuel and gear, prices,
 * and a start, end and ResType.
 */
package kr.co.renlavel.otoride.model;

public class VehicleInformationResponse extends CommonResponse {
    public int VehicleID;
    public String VehicleNumber;
    public String VehicleModel;
    public String VehicleImage;
    public String VehicleZone;
    public String VehicleFloor;
    public String FuelType;
    public String GearType;
    public String Option;
    public int FuelPrice;
    public int RentalPrice;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;

    /**
     * This empty constructor still runs CommonResponse's constructor, so Common is not null after
     * construction.
     */
    public VehicleInformationResponse() {
    }
}
