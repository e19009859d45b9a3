/*
 * Response holding a ParkingZone array and a ParkingFloor array, both null until assigned.
 */
package kr.co.renlavel.otoride.model;

public class ParkingInfoResponse extends CommonResponse {
    public ParkingZone[] PZList;
    public ParkingFloor[] PFList;
}
