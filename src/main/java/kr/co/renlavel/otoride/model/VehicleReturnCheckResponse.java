/*
 * Response adding IsValid, which stays false unless assigned.
 */
package kr.co.renlavel.otoride.model;

public class VehicleReturnCheckResponse extends CommonResponse {
    public boolean IsValid;

}
