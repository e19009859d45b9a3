/*
 * IsValid is false until assigned; Common carries the ResponseCode.
 */
package kr.co.renlavel.otoride.model;

public class CompleteExtendReservationResponse extends CommonResponse {
    public boolean IsValid;

}
