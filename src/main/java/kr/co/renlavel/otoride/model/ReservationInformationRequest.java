/*
 * Request with ReservationID and AppVersion beside the Common header filled by the constructor.
 */
package kr.co.renlavel.otoride.model;

public class ReservationInformationRequest extends CommonRequest {
    public long ReservationID;
    public String AppVersion;
}
