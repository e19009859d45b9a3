/*
 * Response returning a single long ReservationID, zero until assigned.
 */
package kr.co.renlavel.otoride.model;

public class ReservationIdResponse extends CommonResponse {
    public long ReservationID;

}
