/*
 * Builds the header that requests carry. requestNew pulls process, time, token, cipher and key
 * values from GlobalData and Constants.session, adds locale and Android build data, and then logs
 * the result.
 */
package kr.co.renlavel.otoride.model;

import android.os.Build;

import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.util.LOG;

public class CommonRequestType {

    // Data Type
    public String Cipher = "";
    public int CompanyKey = 0;
    public int ComplexSystemKey = 0;
    public String MobileSessionID = "";
    public String TimeStamp = "";
    public String Token = "";
    public int UserKey = 0;
    public String Country = "";
    public String Language = "";
    public String OSVersion = "";
    public String DeviceModel = "";
    /**
     * Final, so requestNew never changes it.
     */
    public final String DeviceType = "Android";

    /**
     * Overwrites every non-final field on each call, so calling it again refreshes the time and
     * session values.
     */
    public void requestNew() {

        GlobalData.setCurrentTime();
        this.MobileSessionID = GlobalData.getProcessID();
        this.TimeStamp = GlobalData.getCurrentTime();
        this.Token = Constants.session.getToken();
        this.Cipher = GlobalData.getCipher();

        this.ComplexSystemKey = Constants.session.getComplexKey();
        this.CompanyKey = Constants.session.getCompanyKey();
        this.UserKey = Constants.session.getUserSeq();

        this.Country = GlobalData.getCountry();
        this.Language = GlobalData.getLanguage();
        // The Android release and model strings come from the platform, not from the session.
        this.OSVersion = Build.VERSION.RELEASE;
        this.DeviceModel = Build.MODEL;

        // Logs through toString, so the Token value stays out of the log output.
        LOG.d(":" + toString());
    }

    @Override
    public String toString() {
        // Token is masked so the session token never ends up in logs
        return "CommonRequestType{" + "Cipher='" + Cipher + '\'' + ", CompanyKey=" + CompanyKey + ", ComplexSystemKey=" + ComplexSystemKey + ", MobileSessionID='" + MobileSessionID + '\'' + ", TimeStamp='" + TimeStamp + '\'' + ", Token='***'" + ", UserKey=" + UserKey + ", Country='" + Country + '\'' + ", Language='" + Language + '\'' + ", OSVersion='" + OSVersion + '\'' + ", DeviceModel='" + DeviceModel + '\'' + ", DeviceType='" + DeviceType + '\'' + '}';
    }
}
