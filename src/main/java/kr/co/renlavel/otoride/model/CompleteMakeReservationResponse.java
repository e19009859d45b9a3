/*
 * Response adding one boolean IsValid, false by default, to the Common header.
 */
package kr.co.renlavel.otoride.model;

public class CompleteMakeReservationResponse extends CommonResponse {
    public boolean IsValid;

}
