/*
 * Request whose int Operation picks the lock action, as the field note gives.
 */
package kr.co.renlavel.otoride.model;

public class VehicleLockRequest extends CommonRequest {
    public int Operation;	//1:닫기 0:열기
}
