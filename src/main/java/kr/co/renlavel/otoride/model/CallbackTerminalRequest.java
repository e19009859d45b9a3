/*
 * Request carrying a TerminalNum and SMSIndex pair beside the Common header.
 */
package kr.co.renlavel.otoride.model;

public class CallbackTerminalRequest extends CommonRequest {
    public String TerminalNum;
    public long  SMSIndex;

}
