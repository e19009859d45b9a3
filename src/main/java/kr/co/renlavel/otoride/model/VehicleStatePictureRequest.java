/*
 * Request keyed by one long ReservationID beside the Common header.
 */
package kr.co.renlavel.otoride.model;

public class VehicleStatePictureRequest extends CommonRequest {
    public long ReservationID;

}
