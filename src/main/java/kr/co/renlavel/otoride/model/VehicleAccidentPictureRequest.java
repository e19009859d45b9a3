/*
 * Request keyed by ReservationID, with the Common header filled at construction.
 */
package kr.co.renlavel.otoride.model;

public class VehicleAccidentPictureRequest extends CommonRequest {
    public long ReservationID;

}
