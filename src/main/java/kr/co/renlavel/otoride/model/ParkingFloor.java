/*
 * Plain pair of an int FloorKey and its FloorName string.
 */
package kr.co.renlavel.otoride.model;

public class ParkingFloor {
    public int FloorKey;
    public String FloorName;
}
