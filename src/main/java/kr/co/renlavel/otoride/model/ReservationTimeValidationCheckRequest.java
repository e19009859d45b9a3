/*
 * Request with start, end and ResType strings but no vehicle.
 */
package kr.co.renlavel.otoride.model;

public class ReservationTimeValidationCheckRequest extends CommonRequest {
    public String StartDateTime;
    public String EndDateTime;
    public String ResType;

}
