/*
 * Inflates one vehicle list cell and drives two actions from it. bind sets the reserve button's
 * enabled state and look from the item's IsReservation flag and gives the time graph the requested
 * range. Tapping the image opens a detail screen for vehicleId. Tapping the enabled reserve button
 * runs reservation() on a new thread, which copies the pending request in GlobalData into two
 * further requests, makes two HTTP calls in order and opens a confirm screen only if both succeed.
 * bind does not set vehicleId, so the caller sets it.
 */
package kr.co.renlavel.otoride.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.fragment.ReservationConfirmFragment;
import kr.co.renlavel.otoride.fragment.VehicleDetailViewFragment;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.model.VehicleItem;
import kr.co.renlavel.otoride.util.AutoSizeTextView;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.widget.TimeGraphView;

public class VehicleCellViewHolder implements View.OnClickListener
{
	private static final String TAG = VehicleCellViewHolder.class.getCanonicalName();

	public View view;
	public ImageView TopImg;
	public TextView carNameTV;
	public TextView carPlateNumTV;
	public TextView locationTV;
	public TextView priceTV;
	public TextView unitPriceTV;
	public LinearLayout bgBtn;
	public TimeGraphView reservationStatusBar;
	public AutoSizeTextView reserveIBtn;

	private final Context mContext;
	private final Resources mResource;

	/**
	 * Set by the caller; read both when opening the detail screen and by reservation(), which
	 * copies it into the shared request.
	 */
	public int vehicleId;

	public VehicleCellViewHolder(Activity activity)
	{
		mResource = activity.getResources();
		mContext = activity;
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent, so the layout params of the cell's root element are not
		// applied until it is added to a container.
		view = inflater.inflate(R.layout.include_vehicle_cell, null);

		TopImg = view.findViewById(R.id.ic_vehicle_cell_top_img);
		carPlateNumTV = view.findViewById(R.id.ic_vehicle_cell_car_plate_num_tv);
		locationTV = view.findViewById(R.id.ic_vehicle_cell_location_tv);
		priceTV  = view.findViewById(R.id.ic_vehicle_cell_price_tv);
		unitPriceTV  = view.findViewById(R.id.ic_vehicle_cell_unit_price_tv);
		bgBtn = view.findViewById(R.id.ic_vehicle_cell_bg_ll);
		reservationStatusBar = view.findViewById(R.id.ic_vehicle_cell_reservation_status_bar);
		reservationStatusBar.setViewGroup(view);
		reserveIBtn = view.findViewById(R.id.view_holder_vehicle_cell_reserve_img);
		carNameTV = view.findViewById(R.id.view_holder_vehicle_cell_car_name_tv);

		TopImg.setOnClickListener(this);
		reserveIBtn.setOnClickListener(this);
	}

	/**
	 * Only the exact string "Y" enables reservation; "N", "y" or any other value disables and dims
	 * the button, and IsReservation must not be null. The two date strings are parsed with
	 * DateUtil.fromApiFormat and passed, with the flag, to the status bar.
	 */
	public void bind(VehicleItem item, String startDateTime, String endDateTime)
	{
		boolean isAvailable = item.IsReservation.equals("Y");
		updateIBtnEnable(isAvailable);
		initIBtn(isAvailable);

		Calendar startCal = DateUtil.fromApiFormat(startDateTime);
		Calendar endCal = DateUtil.fromApiFormat(endDateTime);
		reservationStatusBar.update(item, startCal, endCal, isAvailable);
	}

	/**
	 * Chooses only the drawable; the enabled state is set separately by updateIBtnEnable, and bind
	 * calls both with the same flag.
	 */
	public void initIBtn(boolean enabled)
	{
		LOG.d(":" + enabled);
		if(enabled)
		{
			reserveIBtn.setBackground(mResource.getDrawable(R.drawable.resv_button_selector));
		}
		else
		{
			reserveIBtn.setBackground(mResource.getDrawable(R.drawable.reserve_dim));
		}
	}

	@Override
	public void onClick(View view)
	{
		if(view == reserveIBtn)
		{
			if(reserveIBtn.isEnabled() == false) return;
			// reservation() runs blocking HTTP calls, so it runs on a worker thread; the screen it
			// opens is added on the UI thread by addFragment.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if(reserveIBtn == null) return;
					reservation();
				}
			}).start();
		}
		else if(view == TopImg)
		{
			VehicleDetailViewFragment detailFragment = new VehicleDetailViewFragment();
			detailFragment.vehicleId = vehicleId;
			ActivityMainFragment.getActivityMainFragment().addFragment(detailFragment);
		}
	}

	/**
	 * Order matters: VehicleID is written into beforeMakeReservationRequest first, and that
	 * request is then the source for both vehicleInformationRequest and rentalFeeRequest. When a
	 * call returns false, the ResponseDetail of its response is sent to the main thread as a
	 * notification and the flow stops, so the price is calculated only after the availability
	 * check passes.
	 */
	void reservation()
	{
		GlobalData.beforeMakeReservationRequest.VehicleID = vehicleId;

		GlobalData.vehicleInformationRequest.ResType = GlobalData.beforeMakeReservationRequest.ResType;
		GlobalData.vehicleInformationRequest.StartDateTime = GlobalData.beforeMakeReservationRequest.StartDateTime;
		GlobalData.vehicleInformationRequest.EndDateTime = GlobalData.beforeMakeReservationRequest.EndDateTime;
		GlobalData.vehicleInformationRequest.VehicleID = GlobalData.beforeMakeReservationRequest.VehicleID;

		if(HTTPController.DPCSA_GetAvailableVehicleInfo() == false)
		{
			LOG.d("FAILURE: HTTPController.DPCSA_GetAvailableVehicleInfo():" + GlobalData.vehicleInformationResponse.Common.ResponseDetail);
			Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,GlobalData.vehicleInformationResponse.Common.ResponseDetail);
			return;
		}
		LOG.d("SUCCESS: HTTPController.DPCSA_GetAvailableVehicleInfo():" + GlobalData.vehicleInformationResponse.Common.ResponseDetail);

		GlobalData.rentalFeeRequest.VehicleID = GlobalData.beforeMakeReservationRequest.VehicleID;
		GlobalData.rentalFeeRequest.ResType = GlobalData.beforeMakeReservationRequest.ResType;
		GlobalData.rentalFeeRequest.StartDateTime = GlobalData.beforeMakeReservationRequest.StartDateTime;
		GlobalData.rentalFeeRequest.EndDateTime = GlobalData.beforeMakeReservationRequest.EndDateTime;

		if(HTTPController.DPCSA_CalculateRentalPrice() == false)
		{
			LOG.d("FAILURE: HTTPController.DPCSA_CalculateRentalPrice():" + GlobalData.rentalFeeResponse.Common.ResponseDetail);
			Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,GlobalData.rentalFeeResponse.Common.ResponseDetail);
			return;
		}
		LOG.d("SUCCESS: HTTPController.DPCSA_CalculateRentalPrice():" + GlobalData.rentalFeeResponse.Common.ResponseDetail);

		// Reached only when both HTTP calls returned true.
		ActivityMainFragment.getActivityMainFragment().addFragment(new ReservationConfirmFragment());
	}

	/**
	 * Controls whether taps do anything: the isEnabled check in onClick's reserve branch makes a
	 * disabled button a no-op.
	 */
	public void updateIBtnEnable(boolean enabled)
	{
		reserveIBtn.setEnabled(enabled);
	}
}
