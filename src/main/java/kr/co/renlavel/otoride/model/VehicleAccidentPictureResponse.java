/*
 * Response holding one shared FilePath and four file names, with getters that join them into full
 * paths.
 */
package kr.co.renlavel.otoride.model;

public class VehicleAccidentPictureResponse extends CommonResponse {
    public String FilePath;
    public String FileName1;
    public String FileName2;
    public String FileName3;
    public String FileName4;

    /**
     * FileName1 must be non-null. An empty name yields an empty string rather than FilePath alone;
     * FilePath "p/" with FileName1 "a.jpg" gives "p/a.jpg". The other three getters work the same
     * way.
     */
    public String getFileName1() {
        if (this.FileName1.isEmpty())
            return "";
        return this.FilePath+this.FileName1;
    }
    public String getFileName2() {
        if (this.FileName2.isEmpty())
            return "";
        return this.FilePath+this.FileName2;
    }
    public String getFileName3() {
        if (this.FileName3.isEmpty())
            return "";
        return this.FilePath+this.FileName3;
    }
    public String getFileName4() {
        if (this.FileName4.isEmpty())
            return "";
        return this.FilePath+this.FileName4;
    }

}
