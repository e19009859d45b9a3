/*
 * Response with IsProcess, TerminalNum, SMSIndex and TransType, matching the horn and hazard
 * responses.
 */
package kr.co.renlavel.otoride.model;

public class VehicleLockResponse extends CommonResponse {
    public boolean IsProcess;
    public String TerminalNum;
    public long SMSIndex;
    public String TransType;

}
