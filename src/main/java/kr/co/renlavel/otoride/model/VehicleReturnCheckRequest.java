/*
 * Request with a ReservationID plus ZoneKey and FloorKey, the keys that ParkingZone and
 * ParkingFloor carry.
 */
package kr.co.renlavel.otoride.model;

public class VehicleReturnCheckRequest extends CommonRequest {
    public long ReservationID;
    public int ZoneKey;
    public int FloorKey;

}
