/*
 * Request whose single int Operation selects the action, beside the Common header.
 */
package kr.co.renlavel.otoride.model;

public class VehicleHazzardRequest extends CommonRequest {
    public int Operation; //1:켜기 0:해제
}
