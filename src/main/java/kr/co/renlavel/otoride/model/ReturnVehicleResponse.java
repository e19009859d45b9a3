/*
 * Response returning a long ReservationID alongside the Common header.
 */
package kr.co.renlavel.otoride.model;

public class ReturnVehicleResponse extends CommonResponse {
    public long ReservationID;
}
