/*
 * Request naming a VehicleID and a time window of start, end and ResType.
 */
package kr.co.renlavel.otoride.model;

public class VehicleInformationRequest extends CommonRequest {
    public int VehicleID;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;

}
