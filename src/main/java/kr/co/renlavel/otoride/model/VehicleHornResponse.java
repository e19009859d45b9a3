/*
 * Response with an IsProcess flag, TerminalNum, SMSIndex and a TransType string.
 */
package kr.co.renlavel.otoride.model;

public class VehicleHornResponse extends CommonResponse {
    public boolean IsProcess;
    public String TerminalNum;
    public long SMSIndex;
    public String TransType;

}
