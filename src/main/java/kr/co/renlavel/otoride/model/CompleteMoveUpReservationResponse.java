/*
 * Response adding IsValid beside the Common header that isOk reads.
 */
package kr.co.renlavel.otoride.model;

public class CompleteMoveUpReservationResponse extends CommonResponse {
    public boolean IsValid;

}
