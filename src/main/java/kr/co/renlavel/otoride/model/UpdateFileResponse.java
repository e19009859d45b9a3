/*
 * Response adding string ResponseCode, ResponseDetail and FileName fields beside the Common
 * header.
 */
package kr.co.renlavel.otoride.model;

public class UpdateFileResponse extends CommonResponse {
    public String ResponseCode;
    public String ResponseDetail;
    public String FileName;
}
