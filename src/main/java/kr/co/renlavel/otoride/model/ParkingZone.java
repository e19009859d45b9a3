/*
 * Plain pair of an int ZoneKey and its ZoneName string.
 */
package kr.co.renlavel.otoride.model;

public class ParkingZone {
    public int ZoneKey;
    public String ZoneName;
}
