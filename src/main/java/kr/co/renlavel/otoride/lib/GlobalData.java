/*
 * Holds app-wide shared state and builds the MD5-based values used with server calls. getInstance
 * lazily creates one GlobalData object that carries only appName. Everything else is static: two
 * UI flags, the last formatted timestamp, the process id, and one request object and one response
 * object per server operation, all created when the class loads. The two hash builders need a
 * fixed order of calls: setCurrentTime must run first, because getLoginCipher and getCipher take
 * their slice positions out of strCurrentTime and also fold that same string into the hash. Each
 * builder calls getMD5 twice, first on a slice of a fixed string plus the time, then on the
 * process id, the session token for getCipher only, the time and that first digest.
 */
package kr.co.renlavel.otoride.lib;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kr.co.renlavel.otoride.model.AvailableVehiclesRequest;
import kr.co.renlavel.otoride.model.AvailableVehiclesResponse;
import kr.co.renlavel.otoride.model.BeforeExtendReservationRequest;
import kr.co.renlavel.otoride.model.BeforeExtendReservationResponse;
import kr.co.renlavel.otoride.model.BeforeMakeReservationRequest;
import kr.co.renlavel.otoride.model.BeforeMakeReservationResponse;
import kr.co.renlavel.otoride.model.BeforeMoveUpReservationRequest;
import kr.co.renlavel.otoride.model.BeforeMoveUpReservationResponse;
import kr.co.renlavel.otoride.model.CallbackTerminalRequest;
import kr.co.renlavel.otoride.model.CallbackTerminalResponse;
import kr.co.renlavel.otoride.model.CoDriverIDCheckRequest;
import kr.co.renlavel.otoride.model.CoDriverIDCheckResponse;
import kr.co.renlavel.otoride.model.CompleteExtendReservationRequest;
import kr.co.renlavel.otoride.model.CompleteExtendReservationResponse;
import kr.co.renlavel.otoride.model.CompleteMakeReservationRequest;
import kr.co.renlavel.otoride.model.CompleteMakeReservationResponse;
import kr.co.renlavel.otoride.model.CompleteMoveUpReservationRequest;
import kr.co.renlavel.otoride.model.CompleteMoveUpReservationResponse;
import kr.co.renlavel.otoride.model.LatestReservationRequest;
import kr.co.renlavel.otoride.model.LatestReservationResponse;
import kr.co.renlavel.otoride.model.ParkingInfoRequest;
import kr.co.renlavel.otoride.model.ParkingInfoResponse;
import kr.co.renlavel.otoride.model.RentalFeeRequest;
import kr.co.renlavel.otoride.model.RentalFeeResponse;
import kr.co.renlavel.otoride.model.ReservationIdRequest;
import kr.co.renlavel.otoride.model.ReservationIdResponse;
import kr.co.renlavel.otoride.model.ReservationInformationRequest;
import kr.co.renlavel.otoride.model.ReservationInformationResponse;
import kr.co.renlavel.otoride.model.ReservationTimeValidationCheckRequest;
import kr.co.renlavel.otoride.model.ReservationTimeValidationCheckResponse;
import kr.co.renlavel.otoride.model.SetPushTokenRequest;
import kr.co.renlavel.otoride.model.SetPushTokenResponse;
import kr.co.renlavel.otoride.model.UpdateFileRequest;
import kr.co.renlavel.otoride.model.UpdateFileResponse;
import kr.co.renlavel.otoride.model.VehicleAccidentPictureAddRequest;
import kr.co.renlavel.otoride.model.VehicleAccidentPictureAddResponse;
import kr.co.renlavel.otoride.model.VehicleAccidentPictureRequest;
import kr.co.renlavel.otoride.model.VehicleAccidentPictureResponse;
import kr.co.renlavel.otoride.model.VehicleHazzardRequest;
import kr.co.renlavel.otoride.model.VehicleHazzardResponse;
import kr.co.renlavel.otoride.model.VehicleHornRequest;
import kr.co.renlavel.otoride.model.VehicleHornResponse;
import kr.co.renlavel.otoride.model.VehicleInformationRequest;
import kr.co.renlavel.otoride.model.VehicleInformationResponse;
import kr.co.renlavel.otoride.model.VehicleLockRequest;
import kr.co.renlavel.otoride.model.VehicleLockResponse;
import kr.co.renlavel.otoride.model.VehicleReturnCheckRequest;
import kr.co.renlavel.otoride.model.VehicleReturnCheckResponse;
import kr.co.renlavel.otoride.model.VehicleReturnRequest;
import kr.co.renlavel.otoride.model.VehicleReturnResponse;
import kr.co.renlavel.otoride.model.VehicleStatePictureAddRequest;
import kr.co.renlavel.otoride.model.VehicleStatePictureAddResponse;
import kr.co.renlavel.otoride.model.VehicleStatePictureRequest;
import kr.co.renlavel.otoride.model.VehicleStatePictureResponse;

/**
 * Mixes one lazily created instance with static members that need no instance; getLoginCipher is
 * an instance method, yet it reads only static state, so its result does not depend on which
 * object it is called on.
 */
public class GlobalData {
	// Log
	private static final String TAG = GlobalData.class.getCanonicalName();

	/**
	 * The instance is created on the first call only, and every later call returns that same
	 * object, so all callers share one appName.
	 */
	public static GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	/**
	 * Package-private and not final, so code in this package can also read or replace it directly,
	 * bypassing getInstance.
	 */
	static GlobalData instance;

	//---------------------------------------------------------------------------

	// reload 여부
	public static boolean bReload = true;
	// Tab 선택여부
	public static boolean bTabSelect = true;

	//---------------------------------------------------------------------------

	// NOTE: Other data

	// App name
	private String appName = "";

	/**
	 * Returns an empty string until setAppName has been called on this same instance.
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * Resolves the label through its resource id, so the manifest label must be a string resource;
	 * a literal label leaves labelRes at 0, which getString cannot resolve. Newlines are stripped
	 * so a label written over two lines reads as one, e.g. "A\nB" becomes "AB".
	 */
	public void setAppName(Context context) {
		this.appName = context.getString(context.getApplicationInfo().labelRes);
		this.appName = this.appName.replace("\n", "");
	}

	//---------------------------------------------------------------------------

	// NOTE: Method

	//---------------------------------------------------------------------------

	// Login 암호화
	public String getLoginCipher() {
		// Builds the login hash from the stored time: a slice of the fixed string is chosen by six
		// digits of strCurrentTime, hashed with that time, and the digest is hashed again together
		// with the process id and the time.
		String strCipher = "";
		// strCurrentTime has 14 digits in yyyyMMddHHmmss form, so characters 8-10 are the hour
		// plus the tens digit of the minute, and 11-13 are the units digit of the minute plus the
		// seconds. For 12:34:56 the tail is 123456, giving iStart 123 and iEnd 456. With a 24-hour
		// clock iStart spans 0..235 and iEnd spans 0..959. If setCurrentTime has not run, the
		// string is empty and substring throws StringIndexOutOfBoundsException.
		int iStart = Integer.valueOf(strCurrentTime.substring(8, 11));
		int iEnd = Integer.valueOf(strCurrentTime.substring(11, 14));

		// Three cases keep the slice in order and non-empty: ascending bounds use [iStart, iEnd),
		// descending bounds are swapped, and equal bounds take one character.
		if (iStart <= iEnd) {
			if (iStart != iEnd) {
				strCipher = "JiM1MTIwMDsmIzQ0MTQ0OyAmIzQ4NDAwOyYjNDY5NzI7ICYjNDkzNTI7JiM1MTA4NjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7DQomIzUwNTAwOyYjNDQwMzI7ICYjNDk1NTI7JiM0NzU2MDsmIzQ1Mjg1OyAmIzQ0MjU2OyYjNDc5MzI7JiM0NDI1NjsmIzQ3OTMyOyAmIzUxMTMyOyYjNTExMzI7DQomIzQ4Mzg4OyYjNDgzNDE7JiM1MDY0MDsgJiM0NDAzMjsmIzQ1NzEyOyYjNDY5NzY7ICYjNDU1NzY7ICYjNDg1MTI7JiM0ODcwODsmIzQ3NzI4Ow0KJiM0OTM1MjsmIzQ3MTk3OyYjNDkzNTI7JiM0NzE5NzsgJiM0NDI1NjsmIzQ3Nzg1OyYjNTA2NDA7ICYjNDkzNTI7JiM0OTY5MjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7Lg0KDQomIzUwNjcyOyYjNDYxNzk7JiM0ODczMTsgJiM0OTM1MjsgJiM1MTA2MDsmIzU0MDI4OyYjNDc1MzI7DQomIzQ1MzQ4OyYjNDQwMzI7ICYjNDgxNDg7JiM0NzE5NjsgJiM0NDA1MzsmIzUyMzg0OyYjNTEwNjA7JiM0NTc5NjsuDQomIzUwNjI4OyYjNTUxMjE7JiM1NDYyMDsgJiM0NDIwMDsmIzUwODcyOyYjNDYwMjA7ICYjNDYxNjA7JiM1MzU1MjsmIzUwODY4OyAmIzQ0NzQ5OyYjNTE2NTY7JiM0NjAyMDsNCiYjNTEyMjg7JiM1NTE5MjsmIzUxMDA0OyYjNDcxOTY7ICYjNDY3NjM7JiM1MDYzMjsmIzUxMDA0OyYjNDU3Njg7ICYjNDgzNzI7JiM0NjMwMDsmIzQ2OTcyOyYjNTA4ODA7JiM1MTAwNDsmIzQ3MTk2OyAmIzUxMDYwOyYjNDQyMjA7JiM1MTAwNDsmIzQ1NzY4Ow0KDQomIzUwMDI1OyYjNTA2MTI7JiM0NDAzMjsmIzQ1NzE2OyAmIzQ0MTYzOyYjNDYzMDg7ICYjNTMzNTY7JiM0NDE3MjsgJiM1MDAyNTsmIzUxMDA4OyAmIzUwOTQ4OyYjNTA2NDA7JiM0OTQzNjsNCiYjNDg1MTY7JiM0NTQzMjsmIzUyMzc2OyYjNDcxMDA7ICYjNDg1MjA7JiM0NTEyODsmIzQ4NTIwOyYjNDUxMjg7ICYjNDkzNTI7JiM0OTkxMzsgJiM0NjAyNzsmIzQ1NzE2OyYjNDQzOTY7JiM0NTIwODsNCiYjNDg1MTI7JiM0NjMwMDsmIzQ3MDg0OyYjNTA4Njg7ICYjNDc1NjQ7JiM1MzM3MjsgJiM0NDA1MzsmIzU0NjE2OyYjNDQyNTY7ICYjNTA2Njg7JiM0NzUzNjsgJiM0NzU2NDsmIzUzMzcyOyAmIzUwODY0OyYjNDY5ODg7JiM1NDYxNjsmIzQ0MTcyOw0KJiM1MDcyNDsgJiM0NTU3NjsmIzQ4NTEyOyYjNDk4ODg7ICYjNDQwNTM7JiM1MjM4NDsgJiM0OTM1MjsmIzUxMDg2Ow";
				// For bounds 123 and 456 this keeps the 333 characters at indices 123 through 455.
				strCipher = strCipher.substring(iStart, iEnd);
			} else {
				// Equal bounds would give an empty slice, so widen by one
				iStart++;
				strCipher = "JiM1MTIwMDsmIzQ0MTQ0OyAmIzQ4NDAwOyYjNDY5NzI7ICYjNDkzNTI7JiM1MTA4NjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7DQomIzUwNTAwOyYjNDQwMzI7ICYjNDk1NTI7JiM0NzU2MDsmIzQ1Mjg1OyAmIzQ0MjU2OyYjNDc5MzI7JiM0NDI1NjsmIzQ3OTMyOyAmIzUxMTMyOyYjNTExMzI7DQomIzQ4Mzg4OyYjNDgzNDE7JiM1MDY0MDsgJiM0NDAzMjsmIzQ1NzEyOyYjNDY5NzY7ICYjNDU1NzY7ICYjNDg1MTI7JiM0ODcwODsmIzQ3NzI4Ow0KJiM0OTM1MjsmIzQ3MTk3OyYjNDkzNTI7JiM0NzE5NzsgJiM0NDI1NjsmIzQ3Nzg1OyYjNTA2NDA7ICYjNDkzNTI7JiM0OTY5MjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7Lg0KDQomIzUwNjcyOyYjNDYxNzk7JiM0ODczMTsgJiM0OTM1MjsgJiM1MTA2MDsmIzU0MDI4OyYjNDc1MzI7DQomIzQ1MzQ4OyYjNDQwMzI7ICYjNDgxNDg7JiM0NzE5NjsgJiM0NDA1MzsmIzUyMzg0OyYjNTEwNjA7JiM0NTc5NjsuDQomIzUwNjI4OyYjNTUxMjE7JiM1NDYyMDsgJiM0NDIwMDsmIzUwODcyOyYjNDYwMjA7ICYjNDYxNjA7JiM1MzU1MjsmIzUwODY4OyAmIzQ0NzQ5OyYjNTE2NTY7JiM0NjAyMDsNCiYjNTEyMjg7JiM1NTE5MjsmIzUxMDA0OyYjNDcxOTY7ICYjNDY3NjM7JiM1MDYzMjsmIzUxMDA0OyYjNDU3Njg7ICYjNDgzNzI7JiM0NjMwMDsmIzQ2OTcyOyYjNTA4ODA7JiM1MTAwNDsmIzQ3MTk2OyAmIzUxMDYwOyYjNDQyMjA7JiM1MTAwNDsmIzQ1NzY4Ow0KDQomIzUwMDI1OyYjNTA2MTI7JiM0NDAzMjsmIzQ1NzE2OyAmIzQ0MTYzOyYjNDYzMDg7ICYjNTMzNTY7JiM0NDE3MjsgJiM1MDAyNTsmIzUxMDA4OyAmIzUwOTQ4OyYjNTA2NDA7JiM0OTQzNjsNCiYjNDg1MTY7JiM0NTQzMjsmIzUyMzc2OyYjNDcxMDA7ICYjNDg1MjA7JiM0NTEyODsmIzQ4NTIwOyYjNDUxMjg7ICYjNDkzNTI7JiM0OTkxMzsgJiM0NjAyNzsmIzQ1NzE2OyYjNDQzOTY7JiM0NTIwODsNCiYjNDg1MTI7JiM0NjMwMDsmIzQ3MDg0OyYjNTA4Njg7ICYjNDc1NjQ7JiM1MzM3MjsgJiM0NDA1MzsmIzU0NjE2OyYjNDQyNTY7ICYjNTA2Njg7JiM0NzUzNjsgJiM0NzU2NDsmIzUzMzcyOyAmIzUwODY0OyYjNDY5ODg7JiM1NDYxNjsmIzQ0MTcyOw0KJiM1MDcyNDsgJiM0NTU3NjsmIzQ4NTEyOyYjNDk4ODg7ICYjNDQwNTM7JiM1MjM4NDsgJiM0OTM1MjsmIzUxMDg2Ow";
				// For equal bounds such as 123 and 123 (time 12:31:23), iStart has become 124, so
				// this keeps only the character at index 123.
				strCipher = strCipher.substring(iEnd, iStart);
			}
		} else {
			strCipher = "JiM1MTIwMDsmIzQ0MTQ0OyAmIzQ4NDAwOyYjNDY5NzI7ICYjNDkzNTI7JiM1MTA4NjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7DQomIzUwNTAwOyYjNDQwMzI7ICYjNDk1NTI7JiM0NzU2MDsmIzQ1Mjg1OyAmIzQ0MjU2OyYjNDc5MzI7JiM0NDI1NjsmIzQ3OTMyOyAmIzUxMTMyOyYjNTExMzI7DQomIzQ4Mzg4OyYjNDgzNDE7JiM1MDY0MDsgJiM0NDAzMjsmIzQ1NzEyOyYjNDY5NzY7ICYjNDU1NzY7ICYjNDg1MTI7JiM0ODcwODsmIzQ3NzI4Ow0KJiM0OTM1MjsmIzQ3MTk3OyYjNDkzNTI7JiM0NzE5NzsgJiM0NDI1NjsmIzQ3Nzg1OyYjNTA2NDA7ICYjNDkzNTI7JiM0OTY5MjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7Lg0KDQomIzUwNjcyOyYjNDYxNzk7JiM0ODczMTsgJiM0OTM1MjsgJiM1MTA2MDsmIzU0MDI4OyYjNDc1MzI7DQomIzQ1MzQ4OyYjNDQwMzI7ICYjNDgxNDg7JiM0NzE5NjsgJiM0NDA1MzsmIzUyMzg0OyYjNTEwNjA7JiM0NTc5NjsuDQomIzUwNjI4OyYjNTUxMjE7JiM1NDYyMDsgJiM0NDIwMDsmIzUwODcyOyYjNDYwMjA7ICYjNDYxNjA7JiM1MzU1MjsmIzUwODY4OyAmIzQ0NzQ5OyYjNTE2NTY7JiM0NjAyMDsNCiYjNTEyMjg7JiM1NTE5MjsmIzUxMDA0OyYjNDcxOTY7ICYjNDY3NjM7JiM1MDYzMjsmIzUxMDA0OyYjNDU3Njg7ICYjNDgzNzI7JiM0NjMwMDsmIzQ2OTcyOyYjNTA4ODA7JiM1MTAwNDsmIzQ3MTk2OyAmIzUxMDYwOyYjNDQyMjA7JiM1MTAwNDsmIzQ1NzY4Ow0KDQomIzUwMDI1OyYjNTA2MTI7JiM0NDAzMjsmIzQ1NzE2OyAmIzQ0MTYzOyYjNDYzMDg7ICYjNTMzNTY7JiM0NDE3MjsgJiM1MDAyNTsmIzUxMDA4OyAmIzUwOTQ4OyYjNTA2NDA7JiM0OTQzNjsNCiYjNDg1MTY7JiM0NTQzMjsmIzUyMzc2OyYjNDcxMDA7ICYjNDg1MjA7JiM0NTEyODsmIzQ4NTIwOyYjNDUxMjg7ICYjNDkzNTI7JiM0OTkxMzsgJiM0NjAyNzsmIzQ1NzE2OyYjNDQzOTY7JiM0NTIwODsNCiYjNDg1MTI7JiM0NjMwMDsmIzQ3MDg0OyYjNTA4Njg7ICYjNDc1NjQ7JiM1MzM3MjsgJiM0NDA1MzsmIzU0NjE2OyYjNDQyNTY7ICYjNTA2Njg7JiM0NzUzNjsgJiM0NzU2NDsmIzUzMzcyOyAmIzUwODY0OyYjNDY5ODg7JiM1NDYxNjsmIzQ0MTcyOw0KJiM1MDcyNDsgJiM0NTU3NjsmIzQ4NTEyOyYjNDk4ODg7ICYjNDQwNTM7JiM1MjM4NDsgJiM0OTM1MjsmIzUxMDg2Ow";
			// Descending bounds are swapped here: at 23:01:05 iStart is 230 and iEnd is 105, so
			// the slice covers indices 105 through 229.
			strCipher = strCipher.substring(iEnd, iStart);
		}
		// The inner digest ties the slice to the exact time string; appending the time means two
		// moments that happen to cut the same slice still hash differently.
		String strCipherTime = strCipher + strCurrentTime;
		strCipherTime = getMD5(strCipherTime);
		// The outer input joins the process id, the 14-digit time and the 32-character inner
		// digest with no separators, so the same time gives a different result in a different
		// process.
		return getMD5(String.format("%s%s%s", getProcessID(), strCurrentTime,
				strCipherTime));
	}

	// Cipher 암호화
	public static String getCipher() {
		// Same time-based slicing as getLoginCipher, but static, and the outer digest also
		// includes the session token, so Constants.session must be assigned before the call or
		// dereferencing it throws NullPointerException.
		String strCipher = "";
		int iStart = Integer.valueOf(strCurrentTime.substring(8, 11));
		int iEnd = Integer.valueOf(strCurrentTime.substring(11, 14));

		// Uses the same three cases and the same fixed string as getLoginCipher, so for one stored
		// time both methods cut the same slice and produce the same inner digest; only the outer
		// input differs.
		if (iStart <= iEnd) {
			if (iStart != iEnd) {
				strCipher = "JiM1MTIwMDsmIzQ0MTQ0OyAmIzQ4NDAwOyYjNDY5NzI7ICYjNDkzNTI7JiM1MTA4NjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7DQomIzUwNTAwOyYjNDQwMzI7ICYjNDk1NTI7JiM0NzU2MDsmIzQ1Mjg1OyAmIzQ0MjU2OyYjNDc5MzI7JiM0NDI1NjsmIzQ3OTMyOyAmIzUxMTMyOyYjNTExMzI7DQomIzQ4Mzg4OyYjNDgzNDE7JiM1MDY0MDsgJiM0NDAzMjsmIzQ1NzEyOyYjNDY5NzY7ICYjNDU1NzY7ICYjNDg1MTI7JiM0ODcwODsmIzQ3NzI4Ow0KJiM0OTM1MjsmIzQ3MTk3OyYjNDkzNTI7JiM0NzE5NzsgJiM0NDI1NjsmIzQ3Nzg1OyYjNTA2NDA7ICYjNDkzNTI7JiM0OTY5MjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7Lg0KDQomIzUwNjcyOyYjNDYxNzk7JiM0ODczMTsgJiM0OTM1MjsgJiM1MTA2MDsmIzU0MDI4OyYjNDc1MzI7DQomIzQ1MzQ4OyYjNDQwMzI7ICYjNDgxNDg7JiM0NzE5NjsgJiM0NDA1MzsmIzUyMzg0OyYjNTEwNjA7JiM0NTc5NjsuDQomIzUwNjI4OyYjNTUxMjE7JiM1NDYyMDsgJiM0NDIwMDsmIzUwODcyOyYjNDYwMjA7ICYjNDYxNjA7JiM1MzU1MjsmIzUwODY4OyAmIzQ0NzQ5OyYjNTE2NTY7JiM0NjAyMDsNCiYjNTEyMjg7JiM1NTE5MjsmIzUxMDA0OyYjNDcxOTY7ICYjNDY3NjM7JiM1MDYzMjsmIzUxMDA0OyYjNDU3Njg7ICYjNDgzNzI7JiM0NjMwMDsmIzQ2OTcyOyYjNTA4ODA7JiM1MTAwNDsmIzQ3MTk2OyAmIzUxMDYwOyYjNDQyMjA7JiM1MTAwNDsmIzQ1NzY4Ow0KDQomIzUwMDI1OyYjNTA2MTI7JiM0NDAzMjsmIzQ1NzE2OyAmIzQ0MTYzOyYjNDYzMDg7ICYjNTMzNTY7JiM0NDE3MjsgJiM1MDAyNTsmIzUxMDA4OyAmIzUwOTQ4OyYjNTA2NDA7JiM0OTQzNjsNCiYjNDg1MTY7JiM0NTQzMjsmIzUyMzc2OyYjNDcxMDA7ICYjNDg1MjA7JiM0NTEyODsmIzQ4NTIwOyYjNDUxMjg7ICYjNDkzNTI7JiM0OTkxMzsgJiM0NjAyNzsmIzQ1NzE2OyYjNDQzOTY7JiM0NTIwODsNCiYjNDg1MTI7JiM0NjMwMDsmIzQ3MDg0OyYjNTA4Njg7ICYjNDc1NjQ7JiM1MzM3MjsgJiM0NDA1MzsmIzU0NjE2OyYjNDQyNTY7ICYjNTA2Njg7JiM0NzUzNjsgJiM0NzU2NDsmIzUzMzcyOyAmIzUwODY0OyYjNDY5ODg7JiM1NDYxNjsmIzQ0MTcyOw0KJiM1MDcyNDsgJiM0NTU3NjsmIzQ4NTEyOyYjNDk4ODg7ICYjNDQwNTM7JiM1MjM4NDsgJiM0OTM1MjsmIzUxMDg2Ow";
				strCipher = strCipher.substring(iStart, iEnd);
			} else {
				// Equal bounds would give an empty slice, so widen by one
				iStart++;
				strCipher = "JiM1MTIwMDsmIzQ0MTQ0OyAmIzQ4NDAwOyYjNDY5NzI7ICYjNDkzNTI7JiM1MTA4NjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7DQomIzUwNTAwOyYjNDQwMzI7ICYjNDk1NTI7JiM0NzU2MDsmIzQ1Mjg1OyAmIzQ0MjU2OyYjNDc5MzI7JiM0NDI1NjsmIzQ3OTMyOyAmIzUxMTMyOyYjNTExMzI7DQomIzQ4Mzg4OyYjNDgzNDE7JiM1MDY0MDsgJiM0NDAzMjsmIzQ1NzEyOyYjNDY5NzY7ICYjNDU1NzY7ICYjNDg1MTI7JiM0ODcwODsmIzQ3NzI4Ow0KJiM0OTM1MjsmIzQ3MTk3OyYjNDkzNTI7JiM0NzE5NzsgJiM0NDI1NjsmIzQ3Nzg1OyYjNTA2NDA7ICYjNDkzNTI7JiM0OTY5MjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7Lg0KDQomIzUwNjcyOyYjNDYxNzk7JiM0ODczMTsgJiM0OTM1MjsgJiM1MTA2MDsmIzU0MDI4OyYjNDc1MzI7DQomIzQ1MzQ4OyYjNDQwMzI7ICYjNDgxNDg7JiM0NzE5NjsgJiM0NDA1MzsmIzUyMzg0OyYjNTEwNjA7JiM0NTc5NjsuDQomIzUwNjI4OyYjNTUxMjE7JiM1NDYyMDsgJiM0NDIwMDsmIzUwODcyOyYjNDYwMjA7ICYjNDYxNjA7JiM1MzU1MjsmIzUwODY4OyAmIzQ0NzQ5OyYjNTE2NTY7JiM0NjAyMDsNCiYjNTEyMjg7JiM1NTE5MjsmIzUxMDA0OyYjNDcxOTY7ICYjNDY3NjM7JiM1MDYzMjsmIzUxMDA0OyYjNDU3Njg7ICYjNDgzNzI7JiM0NjMwMDsmIzQ2OTcyOyYjNTA4ODA7JiM1MTAwNDsmIzQ3MTk2OyAmIzUxMDYwOyYjNDQyMjA7JiM1MTAwNDsmIzQ1NzY4Ow0KDQomIzUwMDI1OyYjNTA2MTI7JiM0NDAzMjsmIzQ1NzE2OyAmIzQ0MTYzOyYjNDYzMDg7ICYjNTMzNTY7JiM0NDE3MjsgJiM1MDAyNTsmIzUxMDA4OyAmIzUwOTQ4OyYjNTA2NDA7JiM0OTQzNjsNCiYjNDg1MTY7JiM0NTQzMjsmIzUyMzc2OyYjNDcxMDA7ICYjNDg1MjA7JiM0NTEyODsmIzQ4NTIwOyYjNDUxMjg7ICYjNDkzNTI7JiM0OTkxMzsgJiM0NjAyNzsmIzQ1NzE2OyYjNDQzOTY7JiM0NTIwODsNCiYjNDg1MTI7JiM0NjMwMDsmIzQ3MDg0OyYjNTA4Njg7ICYjNDc1NjQ7JiM1MzM3MjsgJiM0NDA1MzsmIzU0NjE2OyYjNDQyNTY7ICYjNTA2Njg7JiM0NzUzNjsgJiM0NzU2NDsmIzUzMzcyOyAmIzUwODY0OyYjNDY5ODg7JiM1NDYxNjsmIzQ0MTcyOw0KJiM1MDcyNDsgJiM0NTU3NjsmIzQ4NTEyOyYjNDk4ODg7ICYjNDQwNTM7JiM1MjM4NDsgJiM0OTM1MjsmIzUxMDg2Ow";
				// As in getLoginCipher, iStart was raised by one, so equal bounds yield the single
				// character at the original index.
				strCipher = strCipher.substring(iEnd, iStart);
			}
		} else {
			strCipher = "JiM1MTIwMDsmIzQ0MTQ0OyAmIzQ4NDAwOyYjNDY5NzI7ICYjNDkzNTI7JiM1MTA4NjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7DQomIzUwNTAwOyYjNDQwMzI7ICYjNDk1NTI7JiM0NzU2MDsmIzQ1Mjg1OyAmIzQ0MjU2OyYjNDc5MzI7JiM0NDI1NjsmIzQ3OTMyOyAmIzUxMTMyOyYjNTExMzI7DQomIzQ4Mzg4OyYjNDgzNDE7JiM1MDY0MDsgJiM0NDAzMjsmIzQ1NzEyOyYjNDY5NzY7ICYjNDU1NzY7ICYjNDg1MTI7JiM0ODcwODsmIzQ3NzI4Ow0KJiM0OTM1MjsmIzQ3MTk3OyYjNDkzNTI7JiM0NzE5NzsgJiM0NDI1NjsmIzQ3Nzg1OyYjNTA2NDA7ICYjNDkzNTI7JiM0OTY5MjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7Lg0KDQomIzUwNjcyOyYjNDYxNzk7JiM0ODczMTsgJiM0OTM1MjsgJiM1MTA2MDsmIzU0MDI4OyYjNDc1MzI7DQomIzQ1MzQ4OyYjNDQwMzI7ICYjNDgxNDg7JiM0NzE5NjsgJiM0NDA1MzsmIzUyMzg0OyYjNTEwNjA7JiM0NTc5NjsuDQomIzUwNjI4OyYjNTUxMjE7JiM1NDYyMDsgJiM0NDIwMDsmIzUwODcyOyYjNDYwMjA7ICYjNDYxNjA7JiM1MzU1MjsmIzUwODY4OyAmIzQ0NzQ5OyYjNTE2NTY7JiM0NjAyMDsNCiYjNTEyMjg7JiM1NTE5MjsmIzUxMDA0OyYjNDcxOTY7ICYjNDY3NjM7JiM1MDYzMjsmIzUxMDA0OyYjNDU3Njg7ICYjNDgzNzI7JiM0NjMwMDsmIzQ2OTcyOyYjNTA4ODA7JiM1MTAwNDsmIzQ3MTk2OyAmIzUxMDYwOyYjNDQyMjA7JiM1MTAwNDsmIzQ1NzY4Ow0KDQomIzUwMDI1OyYjNTA2MTI7JiM0NDAzMjsmIzQ1NzE2OyAmIzQ0MTYzOyYjNDYzMDg7ICYjNTMzNTY7JiM0NDE3MjsgJiM1MDAyNTsmIzUxMDA4OyAmIzUwOTQ4OyYjNTA2NDA7JiM0OTQzNjsNCiYjNDg1MTY7JiM0NTQzMjsmIzUyMzc2OyYjNDcxMDA7ICYjNDg1MjA7JiM0NTEyODsmIzQ4NTIwOyYjNDUxMjg7ICYjNDkzNTI7JiM0OTkxMzsgJiM0NjAyNzsmIzQ1NzE2OyYjNDQzOTY7JiM0NTIwODsNCiYjNDg1MTI7JiM0NjMwMDsmIzQ3MDg0OyYjNTA4Njg7ICYjNDc1NjQ7JiM1MzM3MjsgJiM0NDA1MzsmIzU0NjE2OyYjNDQyNTY7ICYjNTA2Njg7JiM0NzUzNjsgJiM0NzU2NDsmIzUzMzcyOyAmIzUwODY0OyYjNDY5ODg7JiM1NDYxNjsmIzQ0MTcyOw0KJiM1MDcyNDsgJiM0NTU3NjsmIzQ4NTEyOyYjNDk4ODg7ICYjNDQwNTM7JiM1MjM4NDsgJiM0OTM1MjsmIzUxMDg2Ow";
			// Descending bounds are swapped, e.g. iStart 230 and iEnd 105 take indices 105 through
			// 229.
			strCipher = strCipher.substring(iEnd, iStart);
		}
		String strCipherTime = strCipher + strCurrentTime;
		strCipherTime = getMD5(strCipherTime);

		// Outer input order is process id, session token, time, inner digest, with no separators;
		// e.g. pid 4321 and token abc at 12:34:56 hash "4321abc" followed by the 14-digit time and
		// then the inner digest.
		return getMD5(String.format("%s%s%s%s",
				getProcessID(),
				Constants.session.getToken(),
				strCurrentTime, strCipherTime));
	}

	/**
	 * Hashes the bytes of strValue in the platform default charset and returns 32 lowercase hex
	 * characters. A null strValue throws NullPointerException; if the runtime has no MD5 provider
	 * the result is null rather than an empty string.
	 */
	public static String getMD5(String strValue) {
		String md5 = "";
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(strValue.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Adding 0x100 forces a three-digit hex number whose leading 1 is then dropped, so
				// leading zeros survive: byte 0x0A gives 266, then "10a", then "0a". The 0xFF mask
				// turns a negative byte such as -1 into 255, giving "ff".
				String hex = Integer.toString((0xFF & messageDigest[i]) + 0x100,
						16).substring(1);
				hexString.append(hex);
			}
			md5 = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			md5 = null;
		}
		return md5;
	}

	/**
	 * Last pid string produced by getProcessID; it starts empty and is overwritten on each call.
	 */
	private static String strProcessID = "";

	public static String getProcessID() {
		// Reads the pid from the OS on every call instead of returning the cached field, so the
		// result is correct even on the first call.
		strProcessID = String.valueOf(android.os.Process.myPid());
		return strProcessID;
	}

	/**
	 * Empty until setCurrentTime runs; both hash builders require it to hold exactly 14 digits.
	 */
	private static String strCurrentTime = "";

	/**
	 * Returns the same string the last hash was built from, as long as setCurrentTime has not run
	 * again in between.
	 */
	public static String getCurrentTime() {
		return strCurrentTime;
	}

	/**
	 * Captures the current moment once and stores it; each later hash uses this value until the
	 * next call, so callers decide when the timestamp changes.
	 */
	public static void setCurrentTime() {
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// HH is the 24-hour clock, which keeps the hour digits in 00-23 and caps iStart at 235. No
		// zone is given, so the device default zone is used and one instant formats differently in
		// different zones. A java.sql.Date still carries the full time of day, so hours, minutes
		// and seconds print normally.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
		strCurrentTime = sdfNow.format(date);
	}

	// 国家
	public static String getCountry() {
		// Country code of the default locale, read on every call; it is an empty string when that
		// locale has no region.
		return Locale.getDefault().getCountry();
	}

	// 语言
	public static String getLanguage() {
		// Language code of the default locale, read on every call, so a later change of the
		// default locale shows up in the next result.
		return Locale.getDefault().getLanguage();
	}

	//---------------------------------------------------------------------------

	// NOTE: 서버에 접속하기 위한 변수 및 서버에서 전송된 데이터를 가지고 있는 객체 선언

	//---------------------------------------------------------------------------

	// 예약 ID 객체
	public static ReservationIdRequest reservationIdRequest = new ReservationIdRequest();
	/**
	 * Like every pair below, both objects are created when the class loads and stored in public
	 * static, non-final fields, so any code can read, change or replace them, and one request
	 * object is shared by every caller in the process.
	 */
	public static ReservationIdResponse reservationIdResponse = new ReservationIdResponse();

	// 예약 정보 객체
	public static ReservationInformationRequest reservationInformationRequest = new ReservationInformationRequest();
	/**
	 * Shared pair for reservation information; the response object exists from class load, so
	 * reading it before any call gives a freshly constructed object rather than null.
	 */
	public static ReservationInformationResponse reservationInformationResponse = new ReservationInformationResponse();

	// 가장 최근의 예약 객체
	public static LatestReservationRequest latestReservationRequest = new LatestReservationRequest();
	public static LatestReservationResponse latestReservationResponse = new LatestReservationResponse();

	// 차량 경적음 객체
	public static VehicleHornRequest vehicleHornRequest = new VehicleHornRequest();
	public static VehicleHornResponse vehicleHornResponse = new VehicleHornResponse();

	// 차량 문잠금 객체
	public static VehicleLockRequest vehicleLockRequest = new VehicleLockRequest();
	public static VehicleLockResponse vehicleLockResponse = new VehicleLockResponse();

	// 차량 비상등 객체
	public static VehicleHazzardRequest vehicleHazzardRequest = new VehicleHazzardRequest();
	public static VehicleHazzardResponse vehicleHazzardResponse = new VehicleHazzardResponse();

	// 차량 호출 객체
	public static CallbackTerminalRequest callbackTerminalRequest = new CallbackTerminalRequest();
	public static CallbackTerminalResponse callbackTerminalResponse = new CallbackTerminalResponse();

	// 대여시 차량 상태 촬영 사진 객체
	public static VehicleStatePictureRequest vehicleStatePictureRequest = new VehicleStatePictureRequest();
	public static VehicleStatePictureResponse vehicleStatePictureResponse = new VehicleStatePictureResponse();

	// 차량 사고 사진 객체
	public static VehicleAccidentPictureRequest vehicleAccidentPictureRequest = new VehicleAccidentPictureRequest();
	public static VehicleAccidentPictureResponse vehicleAccidentPictureResponse = new VehicleAccidentPictureResponse();

	// 차량 촬영 사진 및 사고 사진 객체
	public static UpdateFileRequest updateFileRequest = new UpdateFileRequest();
	public static UpdateFileResponse updateFileResponse = new UpdateFileResponse();

	// 대여시 차량 상태 촬영 사진 추가 객체
	public static VehicleStatePictureAddRequest vehicleStatePictureAddRequest = new VehicleStatePictureAddRequest();
	public static VehicleStatePictureAddResponse vehicleStatePictureAddResponse = new VehicleStatePictureAddResponse();

	// 차량 사고 사진 추가 객체
	public static VehicleAccidentPictureAddRequest vehicleAccidentPictureAddRequest = new VehicleAccidentPictureAddRequest();
	public static VehicleAccidentPictureAddResponse vehicleAccidentPictureAddResponse = new VehicleAccidentPictureAddResponse();

	// 예약 가능 시간 체크 객체
	public static ReservationTimeValidationCheckRequest reservationTimeValidationCheckRequest = new ReservationTimeValidationCheckRequest();
	public static ReservationTimeValidationCheckResponse reservationTimeValidationCheckResponse = new ReservationTimeValidationCheckResponse();

	// 이용 가능 차량 객체
	public static AvailableVehiclesRequest availableVehiclesRequest = new AvailableVehiclesRequest();
	public static AvailableVehiclesResponse availableVehiclesResponse = new AvailableVehiclesResponse();

	/**
	 * Request/response pair for vehicle information, created at class load and shared like the
	 * others.
	 */
	public static VehicleInformationRequest vehicleInformationRequest = new VehicleInformationRequest();
	public static VehicleInformationResponse vehicleInformationResponse = new VehicleInformationResponse();

	// 예약 생성 시 예상 대여료 가져오기 객체
	public static RentalFeeRequest rentalFeeRequest = new RentalFeeRequest();
	public static RentalFeeResponse rentalFeeResponse = new RentalFeeResponse();

	// 동승자 ID 객체
	public static CoDriverIDCheckRequest coDriverIDCheckRequest = new CoDriverIDCheckRequest();
	public static CoDriverIDCheckResponse coDriverIDCheckResponse = new CoDriverIDCheckResponse();

	// 예약 시작 전 객체
	public static BeforeMakeReservationRequest beforeMakeReservationRequest = new BeforeMakeReservationRequest();
	public static BeforeMakeReservationResponse beforeMakeReservationResponse = new BeforeMakeReservationResponse();

	// 예약 완료 객체
	public static CompleteMakeReservationRequest completeMakeReservationRequest = new CompleteMakeReservationRequest();
	public static CompleteMakeReservationResponse completeMakeReservationResponse = new CompleteMakeReservationResponse();

	/**
	 * Pair named BeforeMoveUpReservation, created once at class load and shared through static
	 * fields.
	 */
	public static BeforeMoveUpReservationRequest beforeMoveUpReservationRequest = new BeforeMoveUpReservationRequest();
	public static BeforeMoveUpReservationResponse beforeMoveUpReservationResponse = new BeforeMoveUpReservationResponse();

	/**
	 * Pair named CompleteMoveUpReservation; the same single shared instance per process applies.
	 */
	public static CompleteMoveUpReservationRequest completeMoveUpReservationRequest = new CompleteMoveUpReservationRequest();
	public static CompleteMoveUpReservationResponse completeMoveUpReservationResponse = new CompleteMoveUpReservationResponse();

	/**
	 * Pair named BeforeExtendReservation, shared the same way as the others.
	 */
	public static BeforeExtendReservationRequest beforeExtendReservationRequest = new BeforeExtendReservationRequest();
	public static BeforeExtendReservationResponse beforeExtendReservationResponse = new BeforeExtendReservationResponse();

	/**
	 * Pair named CompleteExtendReservation, shared the same way as the others.
	 */
	public static CompleteExtendReservationRequest completeExtendReservationRequest = new CompleteExtendReservationRequest();
	public static CompleteExtendReservationResponse completeExtendReservationResponse = new CompleteExtendReservationResponse();

	/**
	 * Parking information pair, one instance of each for the whole process.
	 */
	public static ParkingInfoRequest parkingInfoRequest = new ParkingInfoRequest();
	public static ParkingInfoResponse parkingInfoResponse = new ParkingInfoResponse();

	/**
	 * Vehicle return pair, created at class load like the rest.
	 */
	public static VehicleReturnRequest vehicleReturnRequest = new VehicleReturnRequest();
	public static VehicleReturnResponse vehicleReturnResponse = new VehicleReturnResponse();

	/**
	 * Vehicle return check pair, created at class load like the rest.
	 */
	public static VehicleReturnCheckRequest vehicleReturnCheckRequest = new VehicleReturnCheckRequest();
	public static VehicleReturnCheckResponse vehicleReturnCheckResponse = new VehicleReturnCheckResponse();

	/**
	 * Two static flags, false at class load, whose names refer to car images and accident images;
	 * nothing in this class sets or reads them.
	 */
	public static boolean isRegCarImage = false;
	public static boolean isRegAccdentImage = false;

	/**
	 * Push token pair, created at class load and shared through static fields like every other
	 * pair here.
	 */
	public static SetPushTokenRequest setPushTokenRequest = new SetPushTokenRequest();
	public static SetPushTokenResponse setPushTokenResponse = new SetPushTokenResponse();
}
