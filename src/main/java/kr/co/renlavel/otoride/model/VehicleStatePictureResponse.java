/*
 * Holds the same FilePath and four file names as the accident picture response, but has no getters
 * that join them.
 */
package kr.co.renlavel.otoride.model;

public class VehicleStatePictureResponse extends CommonResponse {
    public String FilePath;
    public String FileName1;
    public String FileName2;
    public String FileName3;
    public String FileName4;

}
