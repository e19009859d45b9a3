/*
 * One pair of start and end strings; VehicleItem holds an array of these.
 */
package kr.co.renlavel.otoride.model;

public class ReservedDateTimeBlock {
    public String StartDateTime;
    public String EndDateTime;

}
