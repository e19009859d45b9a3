/*
 * Sends hazard, horn and lock or unlock commands to the car service as synchronous HTTP POST
 * requests and keeps each parsed reply in GlobalData. When a reply has TransType SMS or PUSH with
 * IsProcess true, a Timer polls HTTPController.DPCSA_CallbackTerminal with that reply's SMSIndex
 * and TerminalNum. Polling stops on a result, on SMSIndex 0, when the time limit passes, or when
 * ProgressDialog.isLoadingCanceled is set during a pending result. All user feedback goes to the
 * main thread through Constants.sendMsgToMain as hide progress, notification or login messages.
 */
package kr.co.renlavel.otoride.lib;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.model.VehicleHazzardResponse;
import kr.co.renlavel.otoride.model.VehicleHornResponse;
import kr.co.renlavel.otoride.model.VehicleLockResponse;
import kr.co.renlavel.otoride.util.LOG;

public class SmartKeyController {

	/**
	 * 비상음
	 * 
	 * @param context 인스턴스
	 * @param isStart true에 start / false에 stop
	 * @return 요청 성공 여부
	 */
	public static boolean DPCSA_HazzardVehicle(final Context context, final boolean isStart) {
		
		// A new non-daemon timer per call; it only starts if the reply calls for polling, and each
		// final branch of the task cancels it so its thread ends.
		final Timer timer = new Timer(false);
		
		final TimerTask task = new TimerTask() {
			final Calendar timeLimit;
			{
				// The deadline is fixed when the task object is built, before the HTTP request, so
				// request time counts against it. If the request takes longer than the limit, the
				// first run, 1000 ms after scheduling, times out at once.
				timeLimit = Calendar.getInstance();
				timeLimit.add(Calendar.SECOND, Constants.CALLBACK_RETRY_LIMIT_SECOND); // 종료 시간. 3초 설정
			}
			
			@Override
			public void run() {
				Calendar now = Calendar.getInstance(); // 지금 시간 설정
				// At or past the deadline the timer is cancelled and a timeout notice replaces the
				// progress, whatever the last poll returned.
				if( now.compareTo(timeLimit) >= 0){
					timer.cancel();
					try{
						Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
						Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(R.string.msg_vehicle_timeout));
					}catch(NullPointerException e){
					}
				}else{
					
					HTTPController.setContext(context);
					// SMSIndex and TerminalNum are read from GlobalData on every run, so a later
					// hazard call that replaces vehicleHazzardResponse changes what this task
					// polls.
					HTTPController.DPCSA_CallbackTerminal(GlobalData.vehicleHazzardResponse.SMSIndex, GlobalData.vehicleHazzardResponse.TerminalNum);
					
					LOG.msg("제어 DPCSA callbackTerminal : " + (null == GlobalData.callbackTerminalResponse ? null : GlobalData.callbackTerminalResponse.Result));					
					
					// Unlike horn and lock, SMSIndex 0 is checked before the callback result, so
					// it always ends polling with the timeout notice.
					if ( GlobalData.vehicleHazzardResponse.SMSIndex == 0 ){
						timer.cancel();
						Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
						Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(R.string.msg_vehicle_timeout));
					}else{
						// A null response or a negative result means no answer yet: polling goes on
						// at the next period unless the progress dialog was cancelled.
						if( null == GlobalData.callbackTerminalResponse || GlobalData.callbackTerminalResponse.Result < 0 ) {
							LOG.d(":ServiceData.callbackTerminalResponse.Result < 0");
							
							
							if (ProgressDialog.isLoadingCanceled) {
								timer.cancel();
							}
							
						} else {
							Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
							
							// A positive result shows smartkey_msg_002; zero shows the emergency
							// notice.
							if ( GlobalData.callbackTerminalResponse.Result > 0 ) {
								Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(R.string.smartkey_msg_002));
							}else{
								LOG.d(":ServiceData.callbackTerminalResponse.Result == 0");
								
								Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(R.string.smartkey_car_door_emergency));
							}
							
							timer.cancel();
							
						}
						
					}
					
				}
				
			}
			
		};
		

		// requestNew is called on the shared Common block before each send; Operation is 1 to
		// start and 0 to stop.
		GlobalData.vehicleHazzardRequest.Common.requestNew();
		GlobalData.vehicleHazzardRequest.Operation = (isStart ? 1 : 0);

		try {

			// Runs on the calling thread. Any exception here returns false and sends no hide
			// progress message.
			String result = HTTPRequester.requestHTTP("https://mapi.carservice.example/CarService.svc/",
					HTTPRequester.HTR_POST, new String[] { "DPCSA_HazardVehicle" },
					GlobalData.vehicleHazzardRequest);

			Gson gson = new Gson();
			GlobalData.vehicleHazzardResponse = gson.fromJson(result, VehicleHazzardResponse.class);

		} catch (Exception e) {
			LOG.e(":" + e);
			e.printStackTrace();
			
			return false;

		}

		// A null or empty body makes Gson give null, which ends here with false.
		if ( GlobalData.vehicleHazzardResponse == null || GlobalData.vehicleHazzardResponse.Common == null )
			return false;

		LOG.msg("제어 DPCSA_HazzardVehicle : " + GlobalData.vehicleHazzardResponse.Common.ResponseCode);

		if (GlobalData.vehicleHazzardResponse.Common.ResponseCode != 0) {
			// Code 102 hides the progress, asks main for login and sets isLoadingCanceled, so any
			// timer still waiting on a pending result cancels itself on its next run.
			if ("102".equals(String
					.valueOf(GlobalData.vehicleHazzardResponse.Common.ResponseCode))) {
				Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
				Constants.sendMsgToMain(Constants.MESSAGE_LOGIN, 0, 0);
				ProgressDialog.isLoadingCanceled = true;

			}
			return false;
		}
		
		// SMS and PUSH take the same path. Any other TransType, null included, returns true at
		// once without polling or hiding the progress.
		if ("SMS".equals(GlobalData.vehicleHazzardResponse.TransType)) {
			if ( !GlobalData.vehicleHazzardResponse.IsProcess ){
				Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
				return false;
			}

		} else if ("PUSH".equals(GlobalData.vehicleHazzardResponse.TransType)) {
			if ( !GlobalData.vehicleHazzardResponse.IsProcess ){
				Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
				return false;
			}

		} else {
			return true;
		}
		
		// Fixed-delay polling: the first run after 1000 ms, then every
		// CALLBACK_RETRY_INTERVAL_MSECONDS until a branch cancels the timer.
		timer.schedule(task, 1000, Constants.CALLBACK_RETRY_INTERVAL_MSECONDS);

		return true;

	}
	
	
	/**
	 * 경적
	 * 
	 * @param context 인스턴스
	 * @param isStart true에 start / false에 stop
	 * @return 요청 성공 여부
	 */
	public static boolean DPCSA_HornVehicle(final Context context, final boolean isStart) {
		
		final Timer timer = new Timer(false);
		
		final TimerTask task = new TimerTask() {
			// As in the hazard task, the deadline counts from method entry, not from the first
			// poll.
			final Calendar timeLimit;
			{
				timeLimit = Calendar.getInstance();
				timeLimit.add(Calendar.SECOND, Constants.CALLBACK_RETRY_LIMIT_SECOND); // 종료 시간. 3초 설정
			}
			
			@Override
			public void run() {
				Calendar now = Calendar.getInstance(); // 지금 시간 설정
				if( now.compareTo(timeLimit) >= 0){
					timer.cancel();
					try{
						Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
						Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(R.string.msg_vehicle_timeout));
					}catch(NullPointerException e){
					}
				}else{
					
					HTTPController.setContext(context);
					// Reads vehicleHornResponse at run time, so a newer horn call changes the
					// polled SMSIndex and TerminalNum.
					HTTPController.DPCSA_CallbackTerminal(GlobalData.vehicleHornResponse.SMSIndex, GlobalData.vehicleHornResponse.TerminalNum);
					
					LOG.msg("제어 DPCSA callbackTerminal : " + (null == GlobalData.callbackTerminalResponse ? null : GlobalData.callbackTerminalResponse.Result));		
					
					// A null or negative result keeps polling; only a cancelled progress dialog
					// stops it before the deadline.
					if ( null == GlobalData.callbackTerminalResponse || GlobalData.callbackTerminalResponse.Result < 0 ) {
						
						if (ProgressDialog.isLoadingCanceled) {
							timer.cancel();
						}
					} else {
						// Here SMSIndex 0 is only checked after a non-negative result, and it just
						// hides the progress with no notice.
						if ( GlobalData.vehicleHornResponse.SMSIndex == 0 ){
							timer.cancel();
							Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);						
						}else{

							Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
							
							// A positive result only hides the progress; zero adds the
							// smartkey_car_horn notice.
							if ( GlobalData.callbackTerminalResponse.Result > 0 ){
								
							}else{
								Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(R.string.smartkey_car_horn));
							}
							
							timer.cancel();
						}
						
					}
					
				}
				
			}
			
		};
		

		GlobalData.vehicleHornRequest.Common.requestNew();
		// Operation is 1 to start the horn and 0 to stop it.
		GlobalData.vehicleHornRequest.Operation = (isStart ? 1 : 0);

		try {

			String result = HTTPRequester.requestHTTP("https://mapi.carservice.example/CarService.svc/", HTTPRequester.HTR_POST,
					new String[] { "DPCSA_HornVehicle" }, GlobalData.vehicleHornRequest);

			Gson gson = new Gson();
			GlobalData.vehicleHornResponse = gson.fromJson(result, VehicleHornResponse.class);

			// With the log inside the try, a null parsed reply throws here and the catch returns
			// false.
			LOG.msg("제어 DPCSA_HornVehicle : " + GlobalData.vehicleHornResponse.Common.ResponseCode);
		} catch (Exception e) {
			LOG.e(":" + e);
			e.printStackTrace();
			
			return false;
		}

		// A reply without a Common block counts as a failed request.
		if ( GlobalData.vehicleHornResponse.Common == null )
			return false;
		
		if (GlobalData.vehicleHornResponse.Common.ResponseCode != 0) {

			// Code 102 hides the progress, asks for login and marks loading cancelled before
			// returning false.
			if ("102".equals(String
					.valueOf(GlobalData.vehicleHornResponse.Common.ResponseCode))) {
				Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
				Constants.sendMsgToMain(Constants.MESSAGE_LOGIN, 0, 0);
				ProgressDialog.isLoadingCanceled = true;
			}
			return false;
		}
		
		// Other TransType values return true without polling.
		if ("SMS".equals(GlobalData.vehicleHornResponse.TransType)) {			
			if ( !GlobalData.vehicleHornResponse.IsProcess ) {
				Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
				return false;
			}
		} else if ("PUSH".equals(GlobalData.vehicleHornResponse.TransType)) {
			if ( !GlobalData.vehicleHornResponse.IsProcess ) {
				Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
				return false;
			}
		} else {
			return true;
		}
		
		// Same schedule as the hazard timer: first poll after 1000 ms, then at the retry interval.
		timer.schedule(task, 1000, Constants.CALLBACK_RETRY_INTERVAL_MSECONDS);

		return true;

	}

	/**
	 * Sk 잠금
	 * 
	 * @param context
	 *            인스턴스
	 * @param isLock
	 *            true에 lock / false에 unlock
	 * @return 요청 성공 여부
	 */
	public static boolean DPCSA_LockVehicle(final Context context, final boolean isLock) {
		
		final Timer timer = new Timer(false);
		
		final TimerTask task = new TimerTask() {
			final Calendar timeLimit;
			{
				timeLimit = Calendar.getInstance();
				timeLimit.add(Calendar.SECOND, Constants.CALLBACK_RETRY_LIMIT_SECOND); // 종료 시간. 3초 설정
			}
			
			@Override
			public void run() {
				Calendar now = Calendar.getInstance(); // 지금 시간 설정
				if( now.compareTo(timeLimit) >= 0){
					timer.cancel();
					try{
						Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
						Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(R.string.msg_vehicle_timeout));
						// The timeout log is inside the try, so it is skipped if a notification
						// step throws.
						LOG.msg("========= 제어 타임아웃 =========");
					}catch(NullPointerException e){
					}
				}else{
					
					HTTPController.setContext(context);
					// The callback query uses the lock reply stored at the last DPCSA_LockVehicle
					// call.
					HTTPController.DPCSA_CallbackTerminal(GlobalData.vehicleLockResponse.SMSIndex, GlobalData.vehicleLockResponse.TerminalNum);
					
					LOG.msg("제어 DPCSA callbackTerminal : " + (null == GlobalData.callbackTerminalResponse ? null : GlobalData.callbackTerminalResponse.Result));					
					
					// A null or negative result waits for the next period unless the progress
					// dialog was cancelled.
					if ( null == GlobalData.callbackTerminalResponse || GlobalData.callbackTerminalResponse.Result < 0 ) {
						
						if (ProgressDialog.isLoadingCanceled) {
							timer.cancel();
						}
					} else {
						// SMSIndex 0 with a non-negative result hides the progress and stops
						// without a notice.
						if ( GlobalData.vehicleLockResponse.SMSIndex == 0 ){
							timer.cancel();
							Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);						
						}else{
							// A positive result only hides the progress. Zero shows the door closed or
							// door open message, chosen by isLock.
							if ( GlobalData.callbackTerminalResponse.Result > 0 ){
								Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
								
								
							}else{
								int messageResId;
								Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
								
			                	if ( isLock ) {
			                		messageResId = R.string.smartkey_car_door_closed;
			        			}else{
			        				messageResId = R.string.smartkey_car_door_open;
			        			}

								Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(messageResId));
							}
							
							timer.cancel();
						}
						
					}
					
				}
				
			}
			
		};
		

		GlobalData.vehicleLockRequest.Common.requestNew();
		// Operation is 1 to lock and 0 to unlock; the same flag later picks the door message in
		// the task.
		GlobalData.vehicleLockRequest.Operation = (isLock ? 1 : 0);

		try {

			String result = HTTPRequester.requestHTTP("https://mapi.carservice.example/CarService.svc/",
					HTTPRequester.HTR_POST, new String[] { "DPCSA_LockVehicle" },
					GlobalData.vehicleLockRequest);

			Gson gson = new Gson();
			GlobalData.vehicleLockResponse = gson.fromJson(result, VehicleLockResponse.class);

		} catch (Exception e) {
			LOG.e(":" + e);
			e.printStackTrace();
			
			return false;
		}

		// A null reply or missing Common block returns false before logging.
		if ( GlobalData.vehicleLockResponse == null || GlobalData.vehicleLockResponse.Common == null )
			return false;

		LOG.msg("제어 DPCSA_LockVehicle : " + GlobalData.vehicleLockResponse.Common.ResponseCode);

		if (GlobalData.vehicleLockResponse.Common.ResponseCode != 0) {

			if ("102".equals(String
					.valueOf(GlobalData.vehicleLockResponse.Common.ResponseCode))) {
				// Here the login reset comes before hiding the progress, the reverse of the
				// hazard and horn methods.
				Constants.sendMsgToMain(Constants.MESSAGE_LOGIN, 0, 0);
				Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
				ProgressDialog.isLoadingCanceled = true;

			}
			return false;
		}
		
		if ("SMS".equals(GlobalData.vehicleLockResponse.TransType)) {
			// For SMS with IsProcess false, false is returned without a hide progress message.
			if ( !GlobalData.vehicleLockResponse.IsProcess )
				return false;
		} else if ("PUSH".equals(GlobalData.vehicleLockResponse.TransType)) {
			if ( !GlobalData.vehicleLockResponse.IsProcess ){
				// For PUSH with IsProcess false, smartkey_msg_002 is shown and false returned; no
				// hide progress message is sent.
				Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, context.getString(R.string.smartkey_msg_002));
				
				return false;
			}
		} else {
			// Any TransType other than SMS or PUSH returns true with no polling.
			return true;
		}

		
		// Polling starts 1000 ms later and repeats at the retry interval until the task cancels
		// the timer.
		timer.schedule(task, 1000, Constants.CALLBACK_RETRY_INTERVAL_MSECONDS);

		
		return true;
	}

}
