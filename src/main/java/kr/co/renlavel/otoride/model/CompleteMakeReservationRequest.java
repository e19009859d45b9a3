/*
 * Request carrying only a ReservationID beyond the Common header filled at construction.
 */
package kr.co.renlavel.otoride.model;

public class CompleteMakeReservationRequest extends CommonRequest {
    public long ReservationID;
}
