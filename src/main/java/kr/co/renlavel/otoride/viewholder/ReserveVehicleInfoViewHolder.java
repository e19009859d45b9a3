/*
 * Looks up the views of a reserved-vehicle card and switches it between two states: reservation
 * details with an extend control, or a no-reservation message. Callers read and fill the public
 * view fields directly.
 */
package kr.co.renlavel.otoride.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.renlavel.otoride.R;

public class ReserveVehicleInfoViewHolder
{
	public View view;
	public ImageView TopImg;
	public LinearLayout textContentLL;
	public LinearLayout extendIBtn;
	public TextView titlePurpose;
	public TextView txtPurpose;
	public TextView titleCarNum;
	public TextView txtCarNum;
	public TextView titleRsvTime;
	public TextView txtStime;
	public TextView txtEtime;
	public TextView noReservationTextTV;

	public ReserveVehicleInfoViewHolder(View rootView)
	{
		initWithRootView(rootView);
	}

	/**
	 * Keeps the details area's space with INVISIBLE but takes the extend control out of layout
	 * with GONE.
	 */
	public void hideTextContent()
	{
		textContentLL.setVisibility(View.INVISIBLE);
		noReservationTextTV.setVisibility(View.VISIBLE);
		extendIBtn.setVisibility(View.GONE);
	}

	/**
	 * Can be called again to point every field at the views of a different root.
	 */
	public void initWithRootView(View rootView)
	{
		view = rootView;
		textContentLL = rootView.findViewById(R.id.ic_reservation_text_content_ll);
		TopImg = rootView.findViewById(R.id.ic_reservation_vehicle_top_img);
		extendIBtn = rootView.findViewById(R.id.ic_reservation_vehicle_extend_ll);
		titlePurpose = rootView.findViewById(R.id.ic_reservation_vehicle_title_purpose_tv);
		txtPurpose = rootView.findViewById(R.id.ic_reservation_vehicle_purpose_tv);
		titleCarNum = rootView.findViewById(R.id.ic_reservation_vehicle_title_car_num_tv);
		txtCarNum = rootView.findViewById(R.id.ic_reservation_vehicle_car_num_tv);
		titleRsvTime = rootView.findViewById(R.id.ic_reservation_vehicle_title_rsv_time_tv);
		txtStime = rootView.findViewById(R.id.ic_reservation_vehicle_title_start_time_tv);
		txtEtime = rootView.findViewById(R.id.ic_reservation_vehicle_title_end_time_tv);
		noReservationTextTV = rootView.findViewById(R.id.ic_reservation_vehicle_no_reservation_tv);
	}

	/**
	 * isShown is also false when an ancestor is hidden or the view is not attached to a window, so
	 * this can be false right after showTextContent.
	 */
	public boolean isShowContents()
	{
		return textContentLL.isShown();
	}

	public void showTextContent()
	{
		textContentLL.setVisibility(View.VISIBLE);
		noReservationTextTV.setVisibility(View.INVISIBLE);
		extendIBtn.setVisibility(View.VISIBLE);
	}
}
