/*
 * Base request: construction builds a CommonRequestType and fills it at once through requestNew.
 */
package kr.co.renlavel.otoride.model;

public class CommonRequest {

    public CommonRequestType Common;

    public CommonRequest() {
        this.Common = new CommonRequestType();
        this.Common.requestNew();
    }
}
