/*
 * Holds one user's login profile and current reservation in memory and refreshes them from server
 * replies. setBasicInformation fills the profile by splitting a flat JSON-like string.
 * setLatestReservationInformation and setFcmToken call HTTPController and read the replies it
 * leaves in shared GlobalData fields, so they read those globals only after each call returns. The
 * two invalidate methods each reset a group of fields; invalidateReservationInformation also
 * zeroes the reservation id held in GlobalData. The push token is static, so every instance shares
 * it.
 */
package kr.co.renlavel.otoride.lib;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;

import kr.co.renlavel.otoride.ui.NotificationController;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;

public class Session {
    private static final String TAG = "kr.co.renlavel.otoride.lib.Session";

    private int userSeq = 0;
    private String userId = "";
    private String userName = "";
    private int complexKey =0;
    private String complexName = "";
    private boolean complexState = false;
    private boolean companyState = false;
    /**
     * Static, so it is shared across all Session instances; setFcmToken sets it to null whenever
     * no user id is present.
     */
    private static String fcmToken; //push token
    private String telNumber;
    private String csCall;
    private String companyName;
    private String ceoName;
    private String companyNumber;
    private String companyAddress;
    private String token;

    private long reservationId = 0;
    private long smsIndex = 0;
    private int vehicleId = 0;
    private String vehicleModel = null;
    private String vehicleImage = null;
    private String vehicleNumber = null;
    private Calendar startDateTime = null;
    private Calendar endDateTime = null;
    //대여유형
    private String resType = null;

    private int rfState;
    private int licenseState;
    private int cardState;
    private int companyKey;
    private String mState;
    private int memberConfirmationState;
    private String userType;

    /**
     * Resets only identity and contact fields, setting the strings to null rather than their
     * initial ""; company name, number and address, ceoName, token, companyKey and the state ints
     * keep their values.
     */
    private void invalidateBasicInformation()
    {
        this.userSeq = 0;
        this.userId = null;
        this.userName = null;
        this.complexKey = 0;
        this.complexName = null;
        this.complexState = false;
        this.companyState = false;
        this.telNumber = null;
        this.csCall = null;

    }

    public int getCardState() {return cardState;}
    public String getCeoName() {
        return ceoName;
    }
    public String getCompanyAddress() {
        return companyAddress;
    }
    public int getCompanyKey() {return companyKey;}
    public String getCompanyName() {
        return companyName;
    }
    public String getCompanyNumber() {
        return companyNumber;
    }
    public int getComplexKey() {return complexKey;}
    public String getComplexName() {
        return complexName;
    }
    public String getCsCall() {
        return csCall;
    }
    public Calendar getEndDateTime() { return endDateTime; }
    public String getFcmToken() {
        return fcmToken;
    }
    public int getLicenseState() {return licenseState;}
    public int getMemberConfirmationState() { return memberConfirmationState;}
    public String getResType() {
        return resType;
    }

    public long getReservationId() {
        return reservationId;
    }
    public int getRfState() {return rfState;}
    public long getSmsIndex() {
        return smsIndex;
    }
    public Calendar getStartDateTime() { return startDateTime; }
    public String getTelNumber() {
        return telNumber;
    }
    public String getToken() {
        return token;
    }
    public String getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }
    public int getUserSeq() {
        return userSeq;
    }
    public String getUserType() {return userType;}
    public int getVehicleId() {
        return vehicleId;
    }
    public String getVehicleImage() {
        return vehicleImage;
    }
    public String getVehicleModel() {
        return vehicleModel;
    }
    public String getVehicleNumber() {
        return vehicleNumber;
    }
    public String getmState() {return mState;}

    /**
     * Also zeroes ReservationID in the shared GlobalData reply so other readers see no
     * reservation, which needs GlobalData.reservationInformationResponse to be non-null.
     */
    public void invalidateReservationInformation() {
        GlobalData.reservationInformationResponse.ReservationID = 0;
        this.reservationId = 0;
        this.smsIndex = 0;
        this.vehicleId = 0;
        this.vehicleModel = null;
        this.vehicleImage = null;
        this.vehicleNumber = null;
        this.startDateTime = null;
        this.endDateTime = null;
        this.resType = null;
        LOG.msg("데이터 초기화 invalidateReservationInformation()");
    }


    public boolean isCompanyState() {
        return companyState;
    }

    public boolean isComplexState() {
        return complexState;
    }

    /**
     * A null or empty input clears the basic fields and stops. Otherwise fields are not reset
     * first, so keys absent from the string keep their earlier values, and unknown keys are
     * ignored.
     */
    public void setBasicInformation(String basicInformation) {
        if (basicInformation == null || basicInformation.isEmpty())
        {
            invalidateBasicInformation();
            return;
        }

        // Stripping quotes and braces and splitting on commas turns {"USER_SEQ":12,"NAME":"abc"}
        // into USER_SEQ:12 and NAME:abc. A comma inside a value splits it into separate
        // components, and a space after a comma stays in the key, so that key matches nothing.
        String[] bi = basicInformation.replaceAll("\"", "").replaceAll("[{]", "").replaceAll("[}]", "").split(",");
        for (String component : bi) {
            // A component without ':' has no cp[1], so a matching key throws
            // ArrayIndexOutOfBoundsException; the limit -1 keeps an empty value as "". Numeric
            // keys read an empty or null value as 0 and throw NumberFormatException on other
            // non-numbers.
            String[] cp = component.split(":", -1);
            LOG.msg("component : " + cp[0]);
            if (cp[0].contentEquals("USER_SEQ")) {
                this.userSeq = toInt(cp[1]);
            } else if (cp[0].contentEquals("USER_ID")) {
                this.userId = cp[1];
            } else if (cp[0].contentEquals("NAME")) {
                this.userName = cp[1];
            } else if (cp[0].contentEquals("COMPLEX_KEY")) {
                this.complexKey = toInt(cp[1]);
            } else if (cp[0].contentEquals("COMPLEX_NAME")) {
                this.complexName = cp[1];
            } else if (cp[0].contentEquals("COMPLEX_STATE")) {
                // Only the exact text true sets the flag; any other value, empty included, gives
                // false.
                this.complexState = cp[1].contentEquals("true");
            } else if (cp[0].contentEquals("COMPANY_KEY")) {
                this.companyKey = toInt(cp[1]);
            } else if (cp[0].contentEquals("COMPANY_STATE")) {
                this.companyState = cp[1].contentEquals("true");
            } else if (cp[0].contentEquals("TEL")) {
                this.telNumber= cp[1];
            } else if (cp[0].contentEquals("CSCALL")) {
                this.csCall = cp[1];
            } else if (cp[0].contentEquals("COMPANY")) {
                this.companyName = cp[1];
            } else if (cp[0].contentEquals("COMPANY_NUM")) {
                this.companyNumber = cp[1];
            } else if (cp[0].contentEquals("CEO_NAME")) {
                this.ceoName = cp[1];
            } else if (cp[0].contentEquals("COMPANY_ADDR")) {
                this.companyAddress = cp[1];
            } else if (cp[0].contentEquals("TOKEN")) {
                this.token = cp[1];
            } else if (cp[0].contentEquals("RF_STATE")) {
                this.rfState = toInt(cp[1]);
            } else if (cp[0].contentEquals("LISENCE_STATE")) {
                this.licenseState = toInt(cp[1]);
            } else if (cp[0].contentEquals("CARD_STATE")) {
                this.cardState = toInt(cp[1]);
                Log.d(TAG, "this.cardState = " + cp[1]);
            } else if (cp[0].contentEquals("MEMBER_CONFIRM_STATE")) {
                this.memberConfirmationState = toInt(cp[1]);
            } else if (cp[0].contentEquals("M_STATE")) {
                this.mState = cp[1];
            } else if (cp[0].contentEquals("RES_TYPE")) {
                this.userType = cp[1];
            }
        }
    }

    /**
     * A JSON null survives the stripping as the literal text null, which is why that word maps to
     * 0 along with the empty string; surrounding spaces make parseInt throw.
     */
    private static int toInt(String value) {
        return (value.isEmpty() || value.equals("null")) ? 0 : Integer.parseInt(value);
    }

    public void setCardState(int cardState) {this.cardState = cardState;}

    public void setCeoName(String ceoName) {
        this.ceoName = ceoName;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyNumber(String companyNumber) {
        this.companyNumber = companyNumber;
    }

    public void setCompanyState(boolean companyState) {
        this.companyState = companyState;
    }

    public void setComplexKey(int complexKey) { this.complexKey = complexKey; }

    public void setComplexName(String complexName) {
        this.complexName = complexName;
    }

    public void setComplexState(boolean complexState) {
        this.complexState = complexState;
    }

    public void setCsCall(String csCall) {
        this.csCall = csCall;
    }

    /**
     * Unlike most setters, this one and setStartDateTime take text and store the Calendar that
     * DateUtil.fromApiFormat returns.
     */
    public void setEndDateTime(String endDateTime) { this.endDateTime = DateUtil.fromApiFormat(endDateTime); }

    /**
     * Without a user id the shared token is cleared and nothing is sent. A new token is fetched
     * only when none is held or checkError forces a refresh, and the same value then fills both
     * REGID and TOKEN of the request before it is sent.
     */
    public void setFcmToken(boolean checkError) {
        LOG.msg("PUSH : setFcmToken(" + Boolean.toString(checkError) + ")");
        if (userId == null || userId.isEmpty()) {
            Log.d(TAG, "PUSH : userId == null || userId.isEmpty(): SKIP PUSH MESSAGE RECEPTION!!!");
            fcmToken = null;
            return;
        }

        if (fcmToken == null || fcmToken.isEmpty() || checkError) {
            LOG.msg("PUSH : fcmToken == null || fcmToken.isEmpty()");
            String newToken = FirebaseInstanceId.getInstance().getToken();
            LOG.msg("PUSH : fcmToken:" + newToken);
            fcmToken = newToken;
        }
        GlobalData.setPushTokenRequest.REGID = fcmToken;
        GlobalData.setPushTokenRequest.TOKEN = fcmToken;
        // A true result returns at once; only a false result goes on to show the reply's
        // ResponseDetail, and only if a reply object exists.
        if (HTTPController.DPCSA_SetPushToken()) return;

        if (GlobalData.setPushTokenResponse == null) {
            LOG.msg("PUSH : setPushTokenResponse == null");
            return;
        }
        LOG.msg("PUSH : HTTPController.DPCSA_SetPushToken()");
        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.setPushTokenResponse.Common.ResponseDetail);
    }

    /**
     * Runs two lookups in order: the latest reservation first, then its details by the id that
     * reply holds. Session fields are copied only when both succeed; smsIndex comes from the first
     * reply and everything else from the second.
     */
    public void setLatestReservationInformation() {
        LOG.d(":");
        if (!HTTPController.DPCSA_LatestReservationInfo()) {
            // If the failed lookup left no reply or no Common block, this returns without clearing
            // the reservation fields; with one, the detail is shown and the fields are cleared.
            if (GlobalData.latestReservationResponse == null)
                return;
            if (GlobalData.latestReservationResponse.Common == null)
                return;
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.latestReservationResponse.Common.ResponseDetail);
            invalidateReservationInformation();
            LOG.d("=============================:");
            return;
        }

        LOG.msg("** setLatestReservationInformation() call DPCSA_InquireReservationInfo() **");
        if (!HTTPController.DPCSA_InquireReservationInfo(GlobalData.latestReservationResponse.ReservationID))
        {
            // The failure message is shown only when NotificationController asks for it, and is
            // then cleared; either way the reservation fields are reset.
            if (NotificationController.getInstance().shouldNotificationShowDefined()) {
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.reservationInformationResponse.Common.ResponseDetail);
                NotificationController.getInstance().clear();
            }
            invalidateReservationInformation();
            return;
        }


        if (GlobalData.reservationInformationResponse == null) {
            LOG.d(":reservationInformationResponse null");
            return ;
        }

        if (GlobalData.latestReservationResponse == null) {
            LOG.d(":latestReservationResponse null");
            return ;
        }

        // Values are copied as they stand, so null or zero in the reply overwrites the previous
        // reservation.
        this.reservationId = GlobalData.reservationInformationResponse.ReservationID;
        this.resType = GlobalData.reservationInformationResponse.ResType;
        this.vehicleId = GlobalData.reservationInformationResponse.VehicleID;
        this.vehicleModel = GlobalData.reservationInformationResponse.VehicleModel;
        this.vehicleImage = GlobalData.reservationInformationResponse.VehicleImage;
        this.vehicleNumber = GlobalData.reservationInformationResponse.VehicleNumber;
        setStartDateTime(GlobalData.reservationInformationResponse.StartDateTime);
        setEndDateTime(GlobalData.reservationInformationResponse.EndDateTime);
        this.smsIndex = GlobalData.latestReservationResponse.SMSIndex;
    }

    public void setLicenseState(int licenseState) {this.licenseState = licenseState;}

    public void setMemberConfirmationState(int memberConfirmationState) {this.memberConfirmationState = memberConfirmationState;}

    public void setResType(String resType) { this.resType = resType; }

    public void setReservationId(long reservationId) {
        this.reservationId = reservationId;
    }

    public void setRfState(int rfState) {this.rfState = rfState;}

    public void setSmsIndex(long smsIndex) {
        this.smsIndex = smsIndex;
    }

    public void setStartDateTime(String startDateTime){ this.startDateTime = DateUtil.fromApiFormat(startDateTime); }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {this.userName = userName;}

    public void setUserSeq(int userSeq) { this.userSeq = userSeq; }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public void setVehicleNumber(String vehicleNumber) { this.vehicleNumber = vehicleNumber; }

    public void setmState(String mState) {this.mState = mState;}
}
