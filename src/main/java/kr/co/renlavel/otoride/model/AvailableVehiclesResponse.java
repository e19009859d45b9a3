/*
 * Response holding a VehicleItem array in List, plus start, end and ResType strings.
 */
package kr.co.renlavel.otoride.model;

public class AvailableVehiclesResponse extends CommonResponse {
    public VehicleItem[] List;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;

}
