/*
 * Request for a time window; the inherited constructor fills Common with session and device data.
 */
package kr.co.renlavel.otoride.model;

public class AvailableVehiclesRequest extends CommonRequest {
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;

}
