/*
 * Request naming a VehicleID with start, end and ResType strings.
 */
package kr.co.renlavel.otoride.model;

public class RentalFeeRequest extends CommonRequest {
    public int VehicleID;
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;

}
