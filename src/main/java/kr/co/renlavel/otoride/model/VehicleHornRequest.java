/*
 * Request with one int Operation beside the Common header filled by the constructor.
 */
package kr.co.renlavel.otoride.model;

public class VehicleHornRequest extends CommonRequest {
    public int Operation;

}
