/*
 * Response whose only own field is the int Result, zero until assigned.
 */
package kr.co.renlavel.otoride.model;

public class CallbackTerminalResponse extends CommonResponse {
    public int Result;

}
