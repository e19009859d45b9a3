/*
 * Builds a dialog that shows a reservation result page in a web view, with a confirm button below
 * it. The constructor inflates the layout into this FrameLayout, exposes a JavaScript bridge and
 * picks the URL. show() starts loading it, and the first onPageStarted callback creates the
 * AlertDialog holding this view and shows it. Confirm closes the dialog and opens the reservation
 * list in a web view screen.
 */
package kr.co.renlavel.otoride.viewholder;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.fragment.WebViewFragment;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.JavaScriptInterface;
import kr.co.renlavel.otoride.util.DpWebView;

public class ReservationResultConfirmViewHolder extends FrameLayout implements View.OnClickListener,DpWebView.Listener{

	private static final String TAG = ReservationResultConfirmViewHolder.class.getCanonicalName();

	private DpWebView dpWebView;
	private AlertDialog alert;
	private Button btnConfirm;
	/**
	 * URL loaded by show(): the link passed to the constructor, or else the popup page for
	 * reserveIdx.
	 */
	private String urlString = null;
	/**
	 * reserveIdx is used only when link is null; e.g. reserveIdx 42 with a null link gives the
	 * server address followed by /Reservation/ReservationPoppup?num=42.
	 */
	public ReservationResultConfirmViewHolder(ActivityMainFragment parent, long reserveIdx, String link) {
		super(parent);

		LayoutInflater inflater = LayoutInflater.from(parent);
		View rootView = inflater.inflate(R.layout.dialog_reserve_confirm_layout,this,true);

		dpWebView = rootView.findViewById(R.id.dlg_reserve_confirm_view);
		btnConfirm = rootView.findViewById(R.id.dlg_reserve_confirm_btn);
		btnConfirm.setOnClickListener(this);

		// Pages loaded in dpWebView can call the methods JavaScriptInterface exposes, under the
		// name WishroomAndroidApp.
		dpWebView.addJavascriptInterface(new JavaScriptInterface(parent), "WishroomAndroidApp");
		String reservationPopupUrl = Constants.serverAddress + "/Reservation/ReservationPoppup?num=" + reserveIdx;

		// 이동할 url 설정
		if(link != null){
			urlString = link;
		} else {
			urlString = reservationPopupUrl;
		}

		dpWebView.setListener(parent, this);
	}

	/**
	 * alert is set only in onPageStarted, so confirm is meant to be tapped after show() has
	 * started a page load.
	 */
	@Override
	public void onClick(View v) {
		if(v == btnConfirm){
			alert.dismiss();
			WebViewFragment webViewFragment = new WebViewFragment().setUrl(Constants.serverAddress + "/Reservation/ReservationList");
			ActivityMainFragment.getActivityMainFragment().addFragment(webViewFragment);
		}
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		// The first page start builds and shows the dialog; a later one (a redirect) keeps it, as
		// this view can sit in one dialog only.
		if(alert != null) return;

		alert = new AlertDialog.Builder(getContext()).create();

		WindowManager.LayoutParams windowLayoutParams = alert.getWindow().getAttributes();
		windowLayoutParams.dimAmount = 0.8f;
		alert.getWindow().setAttributes(windowLayoutParams);
		alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		alert.setCanceledOnTouchOutside(true);
		alert.setCancelable(false);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;

		// Insets around this view inside the dialog, given in dp and scaled to pixels: at density
		// 2.0 they are 10 px on each side, 140 px on top and 220 px below.
		int horizontalSpace = (int) (5*density);
		int topSpace = (int) (70*density);
		int bottomSpace = (int) (110*density);

		alert.setView(this,horizontalSpace,topSpace,horizontalSpace,bottomSpace);
		alert.show();

	}

	/**
	 * Load end, errors, external links, downloads and file choosers are not handled; the dialog
	 * opened at page start stays as built.
	 */
	@Override
	public void onPageFinished(String url) {

	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {

	}

	@Override
	public void onExternalPageRequest(String url) {

	}

	@Override
	public void onDownloadRequested(String url, String suggested_filename, String mime_type, long content_length, String content_disposition, String user_agent) {
	}

	@Override
	public void onShowFileChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback) {
	}

	/**
	 * Starts the load whose first page-start event opens the dialog; nothing is shown until the
	 * web view reports that.
	 */
	public void show() {
		dpWebView.loadUrl(urlString,null);
	}
}
