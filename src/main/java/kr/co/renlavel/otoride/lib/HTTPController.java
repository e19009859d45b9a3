/*
 * Calls a remote rental service over HTTPS and keeps the parsed replies in shared GlobalData
 * fields. The DPCSA_ methods other than DPCSA_UpdateFile follow one pattern. Each refreshes the
 * Common header of a request object already held in GlobalData, sometimes copies its arguments
 * into that request, and posts it through HTTPRequester.requestHTTP with the operation name. It
 * then turns the JSON reply into the matching response type with Gson and reports success when
 * Common.ResponseCode reads as 0. Callers fill the request objects beforehand and read results
 * from GlobalData after a true return. DPCSA_UpdateFile instead posts a file's raw bytes over its
 * own connection.
 */
package kr.co.renlavel.otoride.lib;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import kr.co.renlavel.otoride.GlobalApplication;
import kr.co.renlavel.otoride.model.AvailableVehiclesResponse;
import kr.co.renlavel.otoride.model.BeforeExtendReservationResponse;
import kr.co.renlavel.otoride.model.BeforeMakeReservationResponse;
import kr.co.renlavel.otoride.model.BeforeMoveUpReservationResponse;
import kr.co.renlavel.otoride.model.CallbackTerminalResponse;
import kr.co.renlavel.otoride.model.CoDriverIDCheckResponse;
import kr.co.renlavel.otoride.model.CompleteExtendReservationResponse;
import kr.co.renlavel.otoride.model.CompleteMakeReservationResponse;
import kr.co.renlavel.otoride.model.CompleteMoveUpReservationResponse;
import kr.co.renlavel.otoride.model.LatestReservationResponse;
import kr.co.renlavel.otoride.model.ParkingInfoResponse;
import kr.co.renlavel.otoride.model.RentalFeeResponse;
import kr.co.renlavel.otoride.model.ReservationIdResponse;
import kr.co.renlavel.otoride.model.ReservationInformationResponse;
import kr.co.renlavel.otoride.model.ReservationTimeValidationCheckResponse;
import kr.co.renlavel.otoride.model.SetPushTokenResponse;
import kr.co.renlavel.otoride.model.UpdateFileResponse;
import kr.co.renlavel.otoride.model.VehicleAccidentPictureAddResponse;
import kr.co.renlavel.otoride.model.VehicleAccidentPictureResponse;
import kr.co.renlavel.otoride.model.VehicleInformationResponse;
import kr.co.renlavel.otoride.model.VehicleReturnCheckResponse;
import kr.co.renlavel.otoride.model.VehicleReturnResponse;
import kr.co.renlavel.otoride.model.VehicleStatePictureAddResponse;
import kr.co.renlavel.otoride.model.VehicleStatePictureResponse;
import kr.co.renlavel.otoride.util.LOG;

/**
 * All members are static, so every caller shares the same GlobalData request and response objects
 * and the single retValue flag, and no instance is ever needed.
 */
public class HTTPController {
    /**
     * Base address for every call; the JSON calls pass it to HTTPRequester together with the
     * operation name, while DPCSA_UpdateFile appends its operation path and query directly.
     */
    private static final String API_URL = "https://mapi.rental.example/RentalService.svc/";
    private static final int nSiteID = 270;
    /**
     * Result flag of DPCSA_UpdateFile, reset to false at the start of each upload and returned at
     * its end.
     */
    static boolean retValue;
    /**
     * Android context handed to LOG.getAppVersion when building the reservation info and
     * reservation ID requests; it holds whatever setContext last stored.
     */
    private static Context context;

    /**
     * Sends the pre-extension request already filled in GlobalData and stores the parsed reply in
     * beforeExtendReservationResponse; returns false on a nonzero code or on any exception.
     */
    public static boolean DPCSA_BeforeExtendReservation() {
        // Refreshes the shared Common header before sending; the other request fields are left
        // exactly as the caller set them.
        GlobalData.beforeExtendReservationRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_BeforeExtendReservation"}, GlobalData.beforeExtendReservationRequest);
            LOG.v("연장하기클릭시:" + response);
            GlobalData.beforeExtendReservationResponse = new Gson().fromJson(response, BeforeExtendReservationResponse.class);
            // String.valueOf makes the comparison work for whatever type ResponseCode has, so a
            // code of 0 becomes "0" and passes; a null parse result throws here and the catch
            // turns it into false.
            if (!"0".equals(String.valueOf(GlobalData.beforeExtendReservationResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            // Any failure, whether network, parsing or a null reply, is logged and reported as
            // false rather than thrown to the caller.
            LOG.e("연장하기클릭시:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 예약하기 버튼 클릭시
    public static boolean DPCSA_BeforeMakeReservation() {
        // Runs the step before a reservation is made and keeps the reply in
        // beforeMakeReservationResponse for the caller to read after a true return.
        GlobalData.beforeMakeReservationRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_BeforeMakeReservation"}, GlobalData.beforeMakeReservationRequest);
            LOG.msg("예약하기 버튼 클릭시:" + response);
            GlobalData.beforeMakeReservationResponse = new Gson().fromJson(response, BeforeMakeReservationResponse.class);
            // Dereferences Common right after parsing, so a reply that parses to null or lacks
            // Common throws here and ends in the catch as false.
            LOG.msg(":" + GlobalData.beforeMakeReservationResponse + "|" + GlobalData.beforeMakeReservationResponse.Common.ResponseCode);
            if (!"0".equals(String.valueOf(GlobalData.beforeMakeReservationResponse.Common.ResponseCode)))
                return false;

            LOG.d("true:" + GlobalData.beforeMakeReservationResponse + "|" + GlobalData.beforeMakeReservationResponse.Common.ResponseCode);
        } catch (Exception ex) {
            LOG.e("예약하기 버튼 클릭시:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 앞당기기버튼클릭시
    public static boolean DPCSA_BeforeMoveUpReservation() {
        // Sends the pre-move-up request and stores the reply in beforeMoveUpReservationResponse;
        // success means code 0.
        GlobalData.beforeMoveUpReservationRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_BeforeMoveUpReservation"}, GlobalData.beforeMoveUpReservationRequest);
            LOG.v("앞당기기클릭시:" + response);
            GlobalData.beforeMoveUpReservationResponse = new Gson().fromJson(response, BeforeMoveUpReservationResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.beforeMoveUpReservationResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("앞당기기클릭시:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 대여시간 변경시 사용요금 표시
    public static boolean DPCSA_CalculateRentalPrice() {
        // Asks the server for the rental fee of the period already set in rentalFeeRequest; the
        // result lands in rentalFeeResponse.
        GlobalData.rentalFeeRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CalculateRentalPrice"}, GlobalData.rentalFeeRequest);
            LOG.v("대여시간 변경시:" + response);
            GlobalData.rentalFeeResponse = new Gson().fromJson(response, RentalFeeResponse.class);
            LOG.v("대여시간 변경시 :0|" + GlobalData.rentalFeeResponse.Common.ResponseCode);
            if (!"0".equals(String.valueOf(GlobalData.rentalFeeResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("대여시간 변경시:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // SMS 수신 상태 확인
    public static boolean DPCSA_CallbackTerminal(long smsindex, String myNumber) {
        // Unlike most calls here, this one fills request fields from its arguments, the SMS index
        // and the terminal number, after refreshing the header.
        GlobalData.callbackTerminalRequest.Common.requestNew();
        GlobalData.callbackTerminalRequest.SMSIndex = smsindex;
        GlobalData.callbackTerminalRequest.TerminalNum = myNumber;
        LOG.d(":=============================================================");

        try {
            // The reply only confirms receipt; callerbackTerminalResponse keeps it, and the return
            // value reflects just the response code.
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CallbackTerminal"}, GlobalData.callbackTerminalRequest);
            LOG.v("제어 터미널 수신여부:" + response);
            GlobalData.callbackTerminalResponse = new Gson().fromJson(response, CallbackTerminalResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.callbackTerminalResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("제어 터미널 수신여부:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 사고사진 등록/수정시
    public static boolean DPCSA_CarAccidentPictureAdd() {
        // Registers or updates an accident picture described by vehicleAccidentPictureAddRequest,
        // which the caller must have filled beforehand.
        GlobalData.vehicleAccidentPictureAddRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CarAccidentPictureAdd"}, GlobalData.vehicleAccidentPictureAddRequest);
            LOG.v("사고사진 등록/수정시:" + response);
            GlobalData.vehicleAccidentPictureAddResponse = new Gson().fromJson(response, VehicleAccidentPictureAddResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.vehicleAccidentPictureAddResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("사고사진 등록/수정시:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 차량사진 등록/수정시
    public static boolean DPCSA_CarStatePictureAdd() {
        // Registers or updates a vehicle state picture from vehicleStatePictureAddRequest; the
        // reply goes to vehicleStatePictureAddResponse.
        GlobalData.vehicleStatePictureAddRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CarStatePictureAdd"}, GlobalData.vehicleStatePictureAddRequest);
            LOG.v("차량사진 등록/수정시:" + response);
            GlobalData.vehicleStatePictureAddResponse = new Gson().fromJson(response, VehicleStatePictureAddResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.vehicleStatePictureAddResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("차량사진 등록/수정시:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 동반운전자 확인
    public static boolean DPCSA_CheckCoDriverID(String id) {
        // Copies the given co-driver ID into the shared request before sending, so a later call
        // reuses this ID unless it is overwritten.
        GlobalData.coDriverIDCheckRequest.Common.requestNew();
        GlobalData.coDriverIDCheckRequest.CoDriverID = id;

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CheckCoDriverID"}, GlobalData.coDriverIDCheckRequest);
            LOG.v("동반 운전자:" + response);
            GlobalData.coDriverIDCheckResponse = new Gson().fromJson(response, CoDriverIDCheckResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.coDriverIDCheckResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("동반 운전자:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 반납 가능한지 여부 확인
    public static boolean DPCSA_CheckReturnVehicle() {
        // Asks whether the vehicle can be returned; the shape differs from the others in returning
        // true from inside the try.
        GlobalData.vehicleReturnCheckRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CheckReturnVehicle"}, GlobalData.vehicleReturnCheckRequest);
            LOG.v("반납확인:" + response);
            GlobalData.vehicleReturnCheckResponse = new Gson().fromJson(response, VehicleReturnCheckResponse.class);
            // Compares ResponseCode numerically; any other code falls through to the final false,
            // so code 0 is the only path to true.
            if (GlobalData.vehicleReturnCheckResponse.Common.ResponseCode == 0) {
                return true;
            }
        } catch (Exception ex) {
            LOG.e("반납확인:" + ex);
            ex.printStackTrace();
            return false;
        }

        return false;
    }

    // 연장예약 확인시
    public static boolean DPCSA_CompleteExtendReservation() {
        // Confirms an extension prepared by DPCSA_BeforeExtendReservation, using the request
        // fields the caller set in completeExtendReservationRequest.
        GlobalData.completeExtendReservationRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CompleteExtendReservation"}, GlobalData.completeExtendReservationRequest);
            LOG.v(":" + response);
            GlobalData.completeExtendReservationResponse = new Gson().fromJson(response, CompleteExtendReservationResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.completeExtendReservationResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e(":" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 예약 확인시
    public static boolean DPCSA_CompleteMakeReservation() {
        // Confirms a reservation; the reply in completeMakeReservationResponse is only meaningful
        // after a true return.
        GlobalData.completeMakeReservationRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CompleteMakeReservation"}, GlobalData.completeMakeReservationRequest);
            LOG.v("확인 완료시:" + response);
            GlobalData.completeMakeReservationResponse = new Gson().fromJson(response, CompleteMakeReservationResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.completeMakeReservationResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("확인 완료시:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 예약 앞당기기 확인시
    public static boolean DPCSA_CompleteMoveUpReservation() {
        // Confirms moving a reservation earlier, the counterpart of DPCSA_BeforeMoveUpReservation.
        GlobalData.completeMoveUpReservationRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_CompleteMoveUpReservation"}, GlobalData.completeMoveUpReservationRequest);
            LOG.v("예약 갱신:" + response);
            GlobalData.completeMoveUpReservationResponse = new Gson().fromJson(response, CompleteMoveUpReservationResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.completeMoveUpReservationResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("예약 갱신:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 차량정보
    public static boolean DPCSA_GetAvailableVehicleInfo() {
        // Fetches details of an available vehicle into vehicleInformationResponse, using whatever
        // identifying fields the caller put in vehicleInformationRequest.
        GlobalData.vehicleInformationRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_GetAvailableVehicleInfo"}, GlobalData.vehicleInformationRequest);
            LOG.v("예약가능차량상세정보:" + response);
            GlobalData.vehicleInformationResponse = new Gson().fromJson(response, VehicleInformationResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.vehicleInformationResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("예약가능차량상세정보:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 차량 조회/예약 재검색
    public static boolean DPCSA_InquireAvailableVehicle(String ResType, String StartDateTime, String EndDateTime) {
        // Stores the reservation type and the start and end times in the shared request; the
        // strings are passed through unchanged, so their format is whatever the server expects.
        GlobalData.availableVehiclesRequest.Common.requestNew();
        GlobalData.availableVehiclesRequest.ResType = ResType;
        GlobalData.availableVehiclesRequest.StartDateTime = StartDateTime;
        GlobalData.availableVehiclesRequest.EndDateTime = EndDateTime;

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_InquireAvailableVehicle"}, GlobalData.availableVehiclesRequest);
            LOG.msg("차량예약:" + response);
            GlobalData.availableVehiclesResponse = new Gson().fromJson(response, AvailableVehiclesResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.availableVehiclesResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("차량예약:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 사고사진 전송
    public static boolean DPCSA_InquireCarAccidentPicture(long reserveID) {
        // Stores the reservation ID in the shared request, then fetches that reservation's
        // accident pictures into vehicleAccidentPictureResponse.
        GlobalData.vehicleAccidentPictureRequest.Common.requestNew();
        GlobalData.vehicleAccidentPictureRequest.ReservationID = reserveID;
        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_InquireCarAccidentPicture"}, GlobalData.vehicleAccidentPictureRequest);
            LOG.v("사고사진전송:" + response);
            GlobalData.vehicleAccidentPictureResponse = new Gson().fromJson(response, VehicleAccidentPictureResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.vehicleAccidentPictureResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("사고사진전송:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 차량사진 전송
    public static boolean DPCSA_InquireCarStatePicture(long reserveID) {
        // Same flow as the accident picture query but for state pictures; note that failures are
        // logged with LOG.msg here instead of LOG.e.
        GlobalData.vehicleStatePictureRequest.Common.requestNew();
        GlobalData.vehicleStatePictureRequest.ReservationID = reserveID;

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_InquireCarStatePicture"}, GlobalData.vehicleStatePictureRequest);
            LOG.msg("차량사진전송:" + response);
            GlobalData.vehicleStatePictureResponse = new Gson().fromJson(response, VehicleStatePictureResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.vehicleStatePictureResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.msg("차량사진전송:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 지정주차지 정보
    public static boolean DPCSA_InquireParkingInfo() {
        // Fetches the designated parking information into parkingInfoResponse.
        GlobalData.parkingInfoRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_InquireParkingInfo"}, GlobalData.parkingInfoRequest);
            LOG.v("주차정보수신:" + response);
            GlobalData.parkingInfoResponse = new Gson().fromJson(response, ParkingInfoResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.parkingInfoResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("주차정보수신:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 예약정보
    public static boolean DPCSA_InquireReservationInfo(long reserveID) {
        LOG.msg("DPCSA_InquireReservationInfo");

        // Sets the reservation ID and the app version, read through the stored context, before
        // sending.
        GlobalData.reservationInformationRequest.Common.requestNew();
        GlobalData.reservationInformationRequest.ReservationID = reserveID;
        GlobalData.reservationInformationRequest.AppVersion = LOG.getAppVersion(context);

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_InquireReservationInfo"}, GlobalData.reservationInformationRequest);
            GlobalData.reservationInformationResponse = new Gson().fromJson(response, ReservationInformationResponse.class);

            LOG.msg("DPCSA_InquireReservationInfo OTP IsKeypad : " + GlobalData.reservationInformationResponse.IsKeypad);

            // The keypad flag and code are passed to OTPGenerator before the response code is
            // checked, so they are applied even when the server reports a nonzero code.
            OTPGenerator.updateInfo(GlobalData.reservationInformationResponse.IsKeypad, GlobalData.reservationInformationResponse.KeypadCode);

            if (!"0".equals(String.valueOf(GlobalData.reservationInformationResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("예약정보:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 최신 예약정보
    public static boolean DPCSA_LatestReservationInfo() {
        GlobalData.latestReservationRequest.Common.requestNew();

        // Returns true without contacting the server when no user ID is in the session;
        // latestReservationResponse then keeps its previous value.
        try {
            // 로그인하지 않은 경우에는 요청하지 않는다.
            if (TextUtils.isEmpty(Constants.session.getUserId())) {
                return true;
            } else {
                String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_LatestReservationInfo"}, GlobalData.latestReservationRequest);
                LOG.v("최신 예약정보:" + response);
                GlobalData.latestReservationResponse = new Gson().fromJson(response, LatestReservationResponse.class);
                // Reads IsKeypad before the null check below, so a reply that parses to null
                // throws here and the catch returns false.
                LOG.msg("DPCSA_LatestReservationInfo OTP IsKeypad : " + GlobalData.latestReservationResponse.IsKeypad);
                // Keypad information from the latest reservation is applied before the response
                // code is checked, the same order as in DPCSA_InquireReservationInfo.
                OTPGenerator.updateInfo(GlobalData.latestReservationResponse.IsKeypad, GlobalData.latestReservationResponse.KeypadCode);
                // 최신예약정보를 수신하지 못한 경우 실패로 처리한다.
                if (GlobalData.latestReservationResponse != null && GlobalData.latestReservationResponse.Common != null) {
                    if (!"0".equals(String.valueOf(GlobalData.latestReservationResponse.Common.ResponseCode)))
                        return false;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {

            LOG.e("최신 예약정보:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 예약번호 할당
    public static boolean DPCSA_RequestReservationID() {
        // Requests a new reservation ID, sending the app version read through the stored context.
        GlobalData.reservationIdRequest.Common.requestNew();
        GlobalData.reservationIdRequest.AppVersion = LOG.getAppVersion(context);

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_RequestReservationID"}, GlobalData.reservationIdRequest);
            LOG.msg("스마트키:" + response);
            GlobalData.reservationIdResponse = new Gson().fromJson(response, ReservationIdResponse.class);
            // A null reply or missing Common counts as failure, so the session is only touched
            // after a valid code 0.
            if (GlobalData.reservationIdResponse != null && GlobalData.reservationIdResponse.Common != null) {
                if (!"0".equals(String.valueOf(GlobalData.reservationIdResponse.Common.ResponseCode)))
                    return false;
            } else {
                return false;
            }
            // The session always receives the returned ID, but the stored value is saved only when
            // the ID is positive, so a 0 reply leaves a previously saved ID in place.
            Constants.session.setReservationId(GlobalData.reservationIdResponse.ReservationID);
            if (0 < GlobalData.reservationIdResponse.ReservationID) {
                GlobalApplication.saveLongValue("ReservationID", GlobalData.reservationIdResponse.ReservationID);
            }
            // Logs the value read back from storage, which can differ from the session value when
            // the server returned a non-positive ID.
            LOG.msg("스마트키 ReservationID : " + GlobalApplication.loadLongValue("ReservationID"));
        } catch (Exception ex) {
            LOG.msg("스마트키:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 예약 검색
    public static boolean DPCSA_ReservationTimeValidationCheck(String resType, String startDateTime, String endDateTime) {
        // Copies the type and the time window into the shared request; the same three values are
        // also used by DPCSA_InquireAvailableVehicle.
        GlobalData.reservationTimeValidationCheckRequest.Common.requestNew();
        GlobalData.reservationTimeValidationCheckRequest.ResType = resType;
        GlobalData.reservationTimeValidationCheckRequest.StartDateTime = startDateTime;
        GlobalData.reservationTimeValidationCheckRequest.EndDateTime = endDateTime;

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_ReservationTimeValidationCheck"}, GlobalData.reservationTimeValidationCheckRequest);
            LOG.msg("예약 검색:" + response);
            GlobalData.reservationTimeValidationCheckResponse = new Gson().fromJson(response, ReservationTimeValidationCheckResponse.class);
            LOG.d(":" + GlobalData.reservationTimeValidationCheckResponse);
            // Gson returns null for an empty body, so this check turns an empty reply into false
            // before Common is read.
            if (GlobalData.reservationTimeValidationCheckResponse == null) {
                return false;
            }
            if (!"0".equals(String.valueOf(GlobalData.reservationTimeValidationCheckResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("예약 검색:" + ex);
            ex.printStackTrace();
            return false;
        }

        // Clears the door-unlock state in OTPGenerator only after a successful check; every
        // failure path returns earlier and leaves that state as it was.
        OTPGenerator.removeUnlockDoor();
        return true;
    }

    // 반납하기
    public static boolean DPCSA_ReturnVehicle() {
        // Sends the return request from vehicleReturnRequest; callers can check eligibility first
        // with DPCSA_CheckReturnVehicle.
        GlobalData.vehicleReturnRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_ReturnVehicle"}, GlobalData.vehicleReturnRequest);
            LOG.v("반납하기:" + response);
            GlobalData.vehicleReturnResponse = new Gson().fromJson(response, VehicleReturnResponse.class);
            if (!"0".equals(String.valueOf(GlobalData.vehicleReturnResponse.Common.ResponseCode)))
                return false;
        } catch (Exception ex) {
            LOG.e("반납하기:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 푸시토큰 전송
    public static boolean DPCSA_SetPushToken() {
        // Registers the push token already placed in setPushTokenRequest.
        GlobalData.setPushTokenRequest.Common.requestNew();

        try {
            String response = HTTPRequester.requestHTTP(API_URL, HTTPRequester.HTR_POST, new String[]{"DPCSA_SetPushToken"}, GlobalData.setPushTokenRequest);
            LOG.v("FCM Token:" + response);
            // An empty reply is rejected before parsing; a null parse or missing Common is
            // rejected just below, so only a reply with code 0 returns true.
            if ("".equals(response)) return false;

            GlobalData.setPushTokenResponse = new Gson().fromJson(response, SetPushTokenResponse.class);

            if (GlobalData.setPushTokenResponse != null && GlobalData.setPushTokenResponse.Common != null) {
                if (!"0".equals(String.valueOf(GlobalData.setPushTokenResponse.Common.ResponseCode)))
                    return false;
            } else {
                return false;
            }
        } catch (Exception ex) {
            LOG.e("FCM Token:" + ex);
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 파일업로드
    public static boolean DPCSA_UpdateFile(File file) {
        // Runs before the try, so a null file throws to the caller instead of returning false.
        LOG.v("사진업로드시 canRead : " + file.canRead());
        // Resetting here keeps a result from an earlier upload from leaking into this one.
        retValue = false;

        try {
            // The file name goes into the query string as is; for a file named car.jpg the request
            // ends with DPCSA_UpdateFile?filename=car.jpg.
            URL url = new URL(API_URL + "/DPCSA_UpdateFile" + "?filename=" + file.getName());
            LOG.v("사진업로드시:" + url);

            // The cast holds because API_URL uses https, so openConnection returns an HTTPS
            // connection.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Declared as JPEG whatever the file holds; the body is the raw file bytes, not JSON.
            conn.setRequestProperty("Content-Type", "image/jpeg");

            OutputStream os = conn.getOutputStream();
            int size = 4096;
            // The whole file is loaded into memory before writing; size is only the length of the
            // reply read buffer below.
            byte[] byteArray = getBytesFromFile(file);

            os.write(byteArray);
            os.flush();
            os.close();

            // Only HTTP 200 leads to reading a reply; any other status is logged and ends in
            // false.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                byte[] buf = new byte[size];
                int len;

                // Set to true before the reply is read, so an empty reply body still counts as
                // success.
                retValue = true;
                // Each read is parsed as a separate JSON document: a reply that comes back in one
                // read of up to 4096 bytes is parsed once, while one split across reads is parsed
                // piece by piece, and an incomplete piece throws and ends in false.
                while ((len = is.read(buf, 0, buf.length)) > -1) {
                    String line = new String(Arrays.copyOfRange(buf, 0, len), "UTF-8");
                    GlobalData.updateFileResponse = new Gson().fromJson(line, UpdateFileResponse.class);
                    if (!"0".equals(String.valueOf(GlobalData.updateFileResponse.ResponseCode))) {
                        // A failing server detail is sent to the main handler as a notification,
                        // once per failing chunk.
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.updateFileResponse.ResponseDetail);
                        // Once set false, no later piece sets it back to true, so any failing
                        // piece makes the whole upload fail.
                        retValue = false;
                    }
                }

                // Closed only on the normal path; an exception while reading skips this line.
                is.close();
            } else {
                LOG.d(conn.getResponseCode() + " / " + conn.getResponseMessage());
                retValue = false;
            }
        } catch (Exception ex) {
            LOG.msg("DPCSA_UpdateFile Exception : " + ex.toString());
            ex.printStackTrace();
            // Any exception, including a failed file read from getBytesFromFile, ends the upload
            // as false.
            retValue = false;
        }

        return retValue;
    }

    /**
     * Reads the whole file into a byte array sized from file.length(), which is cast to int, and
     * throws IOException when the stream ends before the array is full.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        // The loop repeats because a single read may return fewer bytes than asked; for a
        // 10000-byte file, reads of 8192 and then 1808 bytes bring offset to 10000 and end the
        // loop.
        int numRead = 0;
        // A read returning -1 stops the loop early, leaving offset below the array length, and the
        // check below then throws.
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // The file may have shrunk after its length was taken, so a short read is treated as
            // an error and not returned as a partial array.
            throw new IOException("Could not completely read file " + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    /**
     * Stores the context used to read the app version; calls made before this one pass the unset
     * static field to LOG.getAppVersion.
     */
    public static void setContext(Context context) {
        HTTPController.context = context;
    }
}
