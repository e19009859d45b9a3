/*
 * Lets the user photograph a reserved vehicle from four sides (top, left, right, bottom) and
 * register the photos with the server. On view creation it fetches the reservation and any photos
 * already on record for it. If any exist, the slots are locked read-only and
 * GlobalData.isRegCarImage is set, so registering is refused. Otherwise each slot click calls
 * takeCamera with that side's request code, and onActivityResult loads the image at imgCapUri into
 * the slot and stores it in the matching vehiclePhoto field. The register button uploads all four
 * files on a background task, then sends one registration request; updateBtnReg recolours that
 * button from the same flag and four URIs.
 */
package kr.co.renlavel.otoride.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

import kr.co.renlavel.otoride.PicassoTrustAll;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.Tabs;
import kr.co.renlavel.otoride.dialog.CustomDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.CameraController;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.util.LOG;

/**
 * Acts as click listener for all nine buttons and as the Picasso Callback that counts finished
 * thumbnail loads started by updatePhotos.
 */
public class SendPhotoFragment extends PhotoFragment implements View.OnClickListener, Callback {
    private RoundedImageView BtnPhotoTop, BtnPhotoLeft,BtnPhotoBottom, BtnPhotoRight;
    private ImageButton deleteBtnPhotoTop, deleteBtnPhotoLeft,deleteBtnPhotoBottom, deleteBtnPhotoRight;
    private Button BtnReg;
    private ScrollView smartkeyPhotoScrollview;

    private LinearLayout reservationInfoLayout;
    private ImageView TopImg;
    private TextView titleCarSeries, txtCarSeries, titleCarNo, txtCarNo;
    private ImageView imageView;

    private static final int THUMB_SIZE = 128;//이미지 사이즈

    /**
     * Number of Picasso loads started by the latest updatePhotos call; compared with completed to
     * decide when to hide the progress dialog.
     */
    private int loadCount = 0;
    /**
     * Count of load callbacks received, success and error alike; incremented only by onSuccess and
     * onError.
     */
    int completed = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smartkey_photo_layout, null);

        smartkeyPhotoScrollview = rootView.findViewById(R.id.smartkey_photo_scrollview);

        reservationInfoLayout = rootView.findViewById(R.id.fg_smartkey_photo_verserve_ll);
        TopImg = rootView.findViewById(R.id.fg_smartkey_photo_top_img);
        titleCarSeries = rootView.findViewById(R.id.fg_smartkey_photo_title_car_series_tv);
        txtCarSeries = rootView.findViewById(R.id.fg_smartkey_photo_car_series_tv);
        titleCarNo = rootView.findViewById(R.id.fg_smartkey_photo_title_car_no_tv);
        txtCarNo = rootView.findViewById(R.id.fg_smartkey_photo_car_no_tv);

        imageView = rootView.findViewById(R.id.fg_smartkey_photo_image);

        BtnPhotoTop = rootView.findViewById(R.id.fg_smartkey_photo_top_image);
        BtnPhotoLeft = rootView.findViewById(R.id.fg_smartkey_photo_left_image);
        BtnPhotoBottom = rootView.findViewById(R.id.fg_smartkey_photo_bottom_image);
        BtnPhotoRight = rootView.findViewById(R.id.fg_smartkey_photo_right_image);
        deleteBtnPhotoTop = rootView.findViewById(R.id.fg_smartkey_photo_top_delete_image);
        deleteBtnPhotoLeft = rootView.findViewById(R.id.fg_smartkey_photo_left_delete_image);
        deleteBtnPhotoBottom = rootView.findViewById(R.id.fg_smartkey_photo_bottom_delete_image);
        deleteBtnPhotoRight = rootView.findViewById(R.id.fg_smartkey_photo_right_delete_image);
        BtnReg = rootView.findViewById(R.id.fg_smartkey_photo_register_btn);

        // All nine buttons share this fragment as listener; onClick tells them apart by reference.
        BtnPhotoTop.setOnClickListener(this);
        BtnPhotoLeft.setOnClickListener(this);
        BtnPhotoBottom.setOnClickListener(this);
        BtnPhotoRight.setOnClickListener(this);
        deleteBtnPhotoTop.setOnClickListener(this);
        deleteBtnPhotoLeft.setOnClickListener(this);
        deleteBtnPhotoBottom.setOnClickListener(this);
        deleteBtnPhotoRight.setOnClickListener(this);
        // Delete buttons stay hidden until a capture fills their slot in onActivityResult.
        deleteBtnPhotoTop.setVisibility(View.GONE);
        deleteBtnPhotoLeft.setVisibility(View.GONE);
        deleteBtnPhotoBottom.setVisibility(View.GONE);
        deleteBtnPhotoRight.setVisibility(View.GONE);
        BtnReg.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleTheme(new WebPageURLGateway.Theme(getString(R.string.photo_car_send)));

        // First pass renders whatever URIs the fields already hold, before the server is asked.
        updatePhotos();

        showProgressDialog();

        // Both HTTPController calls return a success flag, and the message shown on failure is
        // read back from the response object they leave in GlobalData. They are made here on the
        // main thread, inside the progress dialog opened just above.
        if (!HTTPController.DPCSA_InquireReservationInfo(Constants.session.getReservationId())) {
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.reservationInformationResponse.Common.ResponseDetail);
        }else{
            txtCarSeries.setText(String.valueOf(GlobalData.reservationInformationResponse.VehicleModel));
            txtCarNo.setText(String.valueOf(GlobalData.reservationInformationResponse.VehicleNumber));
            PicassoTrustAll.getInstance(getContext()).load(GlobalData.reservationInformationResponse.VehicleImage).into(TopImg);

            // Photos are queried only when the reservation lookup succeeded, using the reservation
            // ID the server returned.
            if (!HTTPController.DPCSA_InquireCarStatePicture(GlobalData.reservationInformationResponse.ReservationID)) {
                LOG.msg("FAILURE: HTTPController.DPCSA_InquireCarStatePicture():" + GlobalData.vehicleStatePictureResponse.Common.ResponseDetail);
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.vehicleStatePictureResponse.Common.ResponseDetail);
            } else {

                LOG.msg("SUCCESS: HTTPController.DPCSA_InquireCarStatePicture():" + GlobalData.vehicleStatePictureResponse.Common.ResponseDetail);
                // Clearing all four first means a side the server has no file for ends up null
                // instead of keeping an earlier value.
                vehiclePhotoBottom = null;
                vehiclePhotoRight = null;
                vehiclePhotoLeft = null;
                vehiclePhotoTop = null;
                // Server files map to sides as FileName1 top, FileName2 right, FileName3 left,
                // FileName4 bottom; uploadPhotos writes them back in the same order. Each URI is
                // FilePath and the name joined with no separator added.
                if (!GlobalData.vehicleStatePictureResponse.FileName1.isEmpty())
                    vehiclePhotoTop = Uri.parse(GlobalData.vehicleStatePictureResponse.FilePath + GlobalData.vehicleStatePictureResponse.FileName1);

                if (!GlobalData.vehicleStatePictureResponse.FileName2.isEmpty())
                    vehiclePhotoRight = Uri.parse(GlobalData.vehicleStatePictureResponse.FilePath + GlobalData.vehicleStatePictureResponse.FileName2);

                if (!GlobalData.vehicleStatePictureResponse.FileName3.isEmpty())
                    vehiclePhotoLeft = Uri.parse(GlobalData.vehicleStatePictureResponse.FilePath + GlobalData.vehicleStatePictureResponse.FileName3);

                if (!GlobalData.vehicleStatePictureResponse.FileName4.isEmpty())
                    vehiclePhotoBottom = Uri.parse(GlobalData.vehicleStatePictureResponse.FilePath + GlobalData.vehicleStatePictureResponse.FileName4);

                LOG.msg("SendPhotoFragment vehiclePhotoTop : " + vehiclePhotoTop);
                LOG.msg("SendPhotoFragment vehiclePhotoRight : " + vehiclePhotoRight);
                LOG.msg("SendPhotoFragment vehiclePhotoLeft : " + vehiclePhotoLeft);
                LOG.msg("SendPhotoFragment vehiclePhotoBottom : " + vehiclePhotoBottom);

                // Second pass with the server's photos; if any side is set, updatePhotos locks the
                // slots.
                updatePhotos();
            }
        }
        // Reached on every path, so the dialog opened above is closed even when a lookup fails.
        hideProgressDialog();
    }

    /**
     * Asks for confirmation before clearing a slot. On confirm the slot shows the placeholder
     * again and the URI field whose view matches the argument by reference is nulled; cancel only
     * closes the dialog. The delete button's visibility is left as it is.
     */
    private void removePhoto(final RoundedImageView imageView) {
        new CustomDialog.Builder(getContext())
                .setMessage(getString(R.string.photo_msg_001))
                .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        imageView.setImageResource(R.drawable.car_picture);
                        if(imageView == BtnPhotoTop){
                            vehiclePhotoTop = null;
                        }

                        if(imageView == BtnPhotoLeft){
                            vehiclePhotoLeft = null;
                        }

                        if(imageView == BtnPhotoBottom){
                            vehiclePhotoBottom = null;
                        }
                        if(imageView == BtnPhotoRight){
                            vehiclePhotoRight = null;
                        }
                    }
                }).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Redraws the four slots from the vehiclePhoto fields and sets GlobalData.isRegCarImage: false
     * when all four are null, true when any one is set. When true, slot clicks are removed and
     * delete buttons hidden, leaving the screen read-only. Each non-null URI is then loaded by
     * Picasso with this fragment as callback.
     */
    private void updatePhotos() {
        LOG.msg("SendPhotoFragment updatePhotos()");

        GlobalData.isRegCarImage = true;
        updateBtnReg();
        if (vehiclePhotoTop == null && vehiclePhotoLeft == null && vehiclePhotoRight == null && vehiclePhotoBottom == null) {
            GlobalData.isRegCarImage = false;
            updateBtnReg();
        }
        else {
            GlobalData.isRegCarImage = true;
            updateBtnReg();
            // These listeners are not restored anywhere in this class, so the slots stay locked
            // for the life of this view.
            BtnPhotoTop.setOnClickListener(null);
            BtnPhotoLeft.setOnClickListener(null);
            BtnPhotoBottom.setOnClickListener(null);
            BtnPhotoRight.setOnClickListener(null);
            deleteBtnPhotoTop.setVisibility(View.GONE);
            deleteBtnPhotoLeft.setVisibility(View.GONE);
            deleteBtnPhotoBottom.setVisibility(View.GONE);
            deleteBtnPhotoRight.setVisibility(View.GONE);

        }

        // Placeholders first, so a slot whose URI is null shows the default image and loaded
        // images replace it as they arrive.
        BtnPhotoTop.setImageResource(R.drawable.car_picture);
        BtnPhotoLeft.setImageResource(R.drawable.car_picture);
        BtnPhotoRight.setImageResource(R.drawable.car_picture);
        BtnPhotoBottom.setImageResource(R.drawable.car_picture);

        // loadCount counts only the loads started below; with three URIs set it ends at 3, and the
        // dialog is hidden once completed reaches 3 in onSuccess or onError. With no URIs no
        // callback fires, and onViewCreated's final hideProgressDialog closes the dialog.
        loadCount = 0;
        showProgressDialog();
        if (vehiclePhotoTop != null) {
            loadCount++;
            PicassoTrustAll.getInstance(getContext()).load(vehiclePhotoTop.toString()).fit().placeholder(R.drawable.car_picture).into(BtnPhotoTop, this);
        }
        if (vehiclePhotoLeft != null) {
            loadCount++;
            PicassoTrustAll.getInstance(getContext()).load(vehiclePhotoLeft.toString()).fit().placeholder(R.drawable.car_picture).into(BtnPhotoLeft, this);
        }

        if (vehiclePhotoRight != null) {
            loadCount++;
            PicassoTrustAll.getInstance(getContext()).load(vehiclePhotoRight.toString()).fit().placeholder(R.drawable.car_picture).into(BtnPhotoRight, this);
        }
        if (vehiclePhotoBottom != null) {
            loadCount++;
            PicassoTrustAll.getInstance(getContext()).load(vehiclePhotoBottom.toString()).fit().placeholder(R.drawable.car_picture).into(BtnPhotoBottom, this);
        }
    }

    /**
     * Registers the four photos. Refuses with one notification when isRegCarImage is set and with
     * another when any side is still empty; otherwise uploads the files on an AsyncTask and
     * reports through Constants.sendMsgToMain.
     */
    @SuppressLint("StaticFieldLeak")
    private void uploadPhotos() {
        if (GlobalData.isRegCarImage) {
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.photo_msg_003));
            return;
        }
            if (vehiclePhotoTop != null && vehiclePhotoLeft != null && vehiclePhotoRight != null  && vehiclePhotoBottom != null) {
            // Being anonymous, the task reads and writes the fragment's photo fields directly,
            // including from the worker thread in doInBackground.
            new AsyncTask<Void, Void, Boolean>() {
                // Self reference kept so the timer below can check and cancel this task.
                public AsyncTask<Void, Void, Boolean> asyncObject;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS, 1, 0, getString(R.string.msg_loading));
                    asyncObject = this;
                    // Give up on the upload after one minute
                    new CountDownTimer(60 * 1000, 60 * 1000) {
                        // The tick interval equals the whole duration, so nothing periodic is
                        // needed; only onFinish does work.
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // Only a task still running at the deadline is cancelled, so a
                            // finished task gets no second message. cancel(false) does not
                            // interrupt the worker, but AsyncTask then calls onCancelled instead
                            // of onPostExecute, so this failure is the only result shown.
                            if (asyncObject.getStatus() == Status.RUNNING) {
                                asyncObject.cancel(false);
                                onFailure(getString(R.string.msg_center_004));
                            }
                        }
                    }.start();
                    LOG.msg("uploadPhotos() onPreExecute()");
                }

                // 서버 등록 결과 (등록 요청은 작업 스레드에서 보낸다)
                private boolean sent;

                // Shared end of every failing path: closes the progress opened in onPreExecute and
                // shows msg.
                private void onFailure(String msg) {
                    LOG.msg("uploadPhotos() onFailure");
                    Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, msg);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Local copies are uploaded; each field is overwritten only with a non-null
                    // result, so a side whose upload failed keeps its previous URI.
                    Uri uriTop = vehiclePhotoTop;
                    Uri uriRight = vehiclePhotoRight;
                    Uri uriLeft = vehiclePhotoLeft;
                    Uri uriBottom = vehiclePhotoBottom;

                    // uploadFile gets the side's capture request code with the URI and returns a
                    // new URI or null, null marking that upload as failed. All four are attempted
                    // even after one fails.
                    uriTop = CameraController.uploadFile(getContext(), Constants.PERMISSIONS_REQUEST_CAPTURE_TOP, uriTop);
                    if (uriTop != null) {
                        vehiclePhotoTop = uriTop;
                    }

                    uriRight = CameraController.uploadFile(getContext(), Constants.PERMISSIONS_REQUEST_CAPTURE_RIGHT, uriRight);
                    if (uriRight != null) {
                        vehiclePhotoRight = uriRight;
                    }
                    uriLeft = CameraController.uploadFile(getContext(), Constants.PERMISSIONS_REQUEST_CAPTURE_LEFT, uriLeft);
                    if (uriLeft != null) {
                        vehiclePhotoLeft = uriLeft;
                    }
                    uriBottom = CameraController.uploadFile(getContext(), Constants.PERMISSIONS_REQUEST_CAPTURE_BOTTOM, uriBottom);
                    if (uriBottom != null) {
                        vehiclePhotoBottom = uriBottom;
                    }

                    LOG.msg("SendPhotoFragment() vehiclePhotoTop : " + vehiclePhotoTop);
                    LOG.msg("SendPhotoFragment() vehiclePhotoRight : " + vehiclePhotoRight);
                    LOG.msg("SendPhotoFragment() vehiclePhotoLeft : " + vehiclePhotoLeft);
                    LOG.msg("SendPhotoFragment() vehiclePhotoBottom : " + vehiclePhotoBottom);

                    // Stays true only when all four uploads returned a URI.
                    boolean isSuccessed = true;
                    if(uriTop == null || uriLeft == null || uriBottom == null || uriRight == null){
                        isSuccessed = false;
                    }

                    if (isSuccessed) {
                        GlobalData.vehicleStatePictureAddRequest.VehicleID = GlobalData.reservationInformationResponse.VehicleID;
                        GlobalData.vehicleStatePictureAddRequest.ReservationID = GlobalData.reservationInformationResponse.ReservationID;


                        // Request file names are the paths of the uploaded URIs, in the same
                        // FileName1 top, 2 right, 3 left, 4 bottom order used when reading.
                        GlobalData.vehicleStatePictureAddRequest.FileName1 = vehiclePhotoTop.getPath();
                        GlobalData.vehicleStatePictureAddRequest.FileName2 = vehiclePhotoRight.getPath();
                        GlobalData.vehicleStatePictureAddRequest.FileName3 = vehiclePhotoLeft.getPath();
                        GlobalData.vehicleStatePictureAddRequest.FileName4 = vehiclePhotoBottom.getPath();
                        sent = HTTPController.DPCSA_CarStatePictureAdd();
                        LOG.msg("uploadPhotos() return true");
                        // True here means the uploads succeeded; whether the registration call
                        // itself did is carried separately in sent.
                        return true;
                    }

                    LOG.msg("uploadPhotos() return false");
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    String dlgMsg;

                    // Three failing outcomes: uploads failed gives msg_center_005, the
                    // registration call failed shows the server's ResponseDetail, and a call that
                    // succeeded with IsValid false also gives msg_center_005. Only a valid
                    // response skips onFailure.
                    if (result) {
                        if (!sent) {
                            LOG.d("uploadPhotos() FAILURE: HTTPController.DPCSA_CarStatePictureAdd():" + GlobalData.vehicleStatePictureAddResponse.Common.ResponseDetail);
                            dlgMsg = GlobalData.vehicleStatePictureAddResponse.Common.ResponseDetail;
                        } else {
                            if (GlobalData.vehicleStatePictureAddResponse.IsValid) {
                                Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                                // The screen is left only when the user confirms the success
                                // dialog, by swapping in the SMART_KEY tab's fragment.
                                showDialog(getString(R.string.photo_msg_002), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.replaceFragment(activity.getFragment(Tabs.SMART_KEY));
                                    }
                                });
                                return;
                            }
                            dlgMsg = getString(R.string.msg_center_005);
                        }
                    } else {
                        dlgMsg = getString(R.string.msg_center_005);
                    }
                    onFailure(dlgMsg);
                }
            }.execute();
            return;
        }
        // Reached when the flag is clear but at least one side has no photo.
        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.photo_msg_004));
    }

    /**
     * Maps an EXIF orientation tag to degrees for Picasso's rotate(). Only the three pure
     * rotations give non-zero values, so normal, undefined and mirrored orientations all yield 0;
     * for example ORIENTATION_ROTATE_180 returns 180.
     */
    public int exifOrientationToDegrees(int exifOrientation){
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180){
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){
            return 270;
        }

        return 0;
    }

    /**
     * Reads the orientation from the file at tPath, not from uri, and returns it in degrees, or 0
     * when the file cannot be read. uri is decoded into a full bitmap only to log its width and
     * height; an IOException from that decode also makes the result 0 even though the EXIF was
     * already read.
     */
    private int readExifDegrees(Uri uri , String tPath){

        try {
            ExifInterface exif = new ExifInterface(tPath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int exifDegree = exifOrientationToDegrees(exifOrientation);

            Bitmap originalBm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);

            LOG.msg("SendPhotoFragment readExifDegrees"
                    +" w: "+originalBm.getWidth() + "  h:"+ originalBm.getHeight()
                    +"  exifDegree:"+exifDegree+"   "+uri);
            return exifDegree;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Handles the four capture request codes; any result other than RESULT_OK is ignored, leaving
     * the slot and its URI field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }



        if (requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_TOP || requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_LEFT
                || requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_RIGHT || requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_BOTTOM) {

            Log.d("devlog" , "SendPhotoFragment onActivityResult() imgCapUri : "+imgCapUri);
            LOG.msg("SendPhotoFragment  tempPath : " + tempPath);

            // The image is loaded from imgCapUri while EXIF comes from tempPath, neither of which
            // this class sets apart from clearing imgCapUri below; both have to describe the same
            // capture for the rotation to match.
            int exifDegree = readExifDegrees(imgCapUri, tempPath);
            // Each side loads the capture rotated by the EXIF degrees, stores its URI and shows
            // its delete button. No Picasso callback is passed, so these loads leave loadCount and
            // completed untouched.
            if (requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_TOP) {
                PicassoTrustAll.getInstance(getContext()).load(imgCapUri).rotate((float) exifDegree).fit().into(BtnPhotoTop);
                vehiclePhotoTop = imgCapUri;
                deleteBtnPhotoTop.setVisibility(View.VISIBLE);
            } else if(requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_BOTTOM){
                PicassoTrustAll.getInstance(getContext()).load(imgCapUri).rotate((float) exifDegree).fit().into(BtnPhotoBottom);
                vehiclePhotoBottom = imgCapUri;
                deleteBtnPhotoBottom.setVisibility(View.VISIBLE);
            } else if(requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_LEFT) {
                PicassoTrustAll.getInstance(getContext()).load(imgCapUri).rotate((float) exifDegree).fit().into(BtnPhotoLeft);
                vehiclePhotoLeft = imgCapUri;
                deleteBtnPhotoLeft.setVisibility(View.VISIBLE);
            }else if(requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_RIGHT) {
                PicassoTrustAll.getInstance(getContext()).load(imgCapUri).rotate((float) exifDegree).fit().into(BtnPhotoRight);
                vehiclePhotoRight = imgCapUri;
                deleteBtnPhotoRight.setVisibility(View.VISIBLE);
            }

            // Cleared once stored in a side field, so the same URI is not carried into the next
            // result unless set again.
            imgCapUri = null;

            // Scrolls to the bottom only when this capture completed the set of four.
            if (vehiclePhotoTop != null && vehiclePhotoLeft != null && vehiclePhotoRight != null && vehiclePhotoBottom != null)
                smartkeyPhotoScrollview.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Slot clicks start a capture with that side's request code, delete clicks ask to clear the
     * matching slot, and the register button uploads. updateBtnReg then runs for every click,
     * before any dialog opened by removePhoto has been answered.
     */
    @Override
    public void onClick(View v) {
        if (v == BtnPhotoTop) {
            takeCamera(Constants.PERMISSIONS_REQUEST_CAPTURE_TOP);
        } else if (v == BtnPhotoLeft) {
            takeCamera(Constants.PERMISSIONS_REQUEST_CAPTURE_LEFT);
        }else if (v == BtnPhotoBottom) {
            takeCamera(Constants.PERMISSIONS_REQUEST_CAPTURE_BOTTOM);
        }else if (v == BtnPhotoRight) {
            takeCamera(Constants.PERMISSIONS_REQUEST_CAPTURE_RIGHT);
        }else if (v == deleteBtnPhotoTop) {
            removePhoto(BtnPhotoTop);
        }else if(v == deleteBtnPhotoLeft){
            removePhoto(BtnPhotoLeft);
        }else if(v == deleteBtnPhotoBottom){
            removePhoto(BtnPhotoBottom);
        }else if(v == deleteBtnPhotoRight){
            removePhoto(BtnPhotoRight);
        }else if (v == BtnReg ) {
            uploadPhotos();
        }
        updateBtnReg();
    }

    /**
     * Redraws the register button whenever the fragment resumes, since the photo fields or the
     * global flag may have changed meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBtnReg();
    }

    /**
     * Picasso callbacks from updatePhotos; success and error count alike, so a failed image still
     * lets the progress dialog close once every started load has reported.
     */
    @Override
    public void onSuccess() {
        ++completed;
        if (loadCount == completed) {
            hideProgressDialog();
        }
    }

    @Override
    public void onError() {
        ++completed;
        if (loadCount == completed) {
            hideProgressDialog();
        }
    }

    /**
     * Changes only the register button's background, never its enabled state, so uploadPhotos
     * repeats these checks itself. The disabled look is used when isRegCarImage is set or any side
     * is empty; the state-list look only when the flag is clear and all four URIs are set.
     */
    void updateBtnReg() {
        if (GlobalData.isRegCarImage) {
            // The one-argument getDrawable is used below Lollipop, where the themed overload does
            // not exist.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                //noinspection deprecation
                BtnReg.setBackground(getResources().getDrawable(R.drawable.bottom_button_background_disable));
            else
                //noinspection deprecation
                BtnReg.setBackground(getResources().getDrawable(R.drawable.bottom_button_background_disable, getActivity().getTheme()));
        } else {
            if (vehiclePhotoTop != null && vehiclePhotoLeft != null && vehiclePhotoRight != null && vehiclePhotoBottom != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    //noinspection deprecation
                    BtnReg.setBackground(getResources().getDrawable(R.drawable.bottom_button_statelist));
                else
                    //noinspection deprecation
                    BtnReg.setBackground(getResources().getDrawable(R.drawable.bottom_button_statelist, getActivity().getTheme()));
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    //noinspection deprecation
                    BtnReg.setBackground(getResources().getDrawable(R.drawable.bottom_button_background_disable));
                else
                    //noinspection deprecation
                    BtnReg.setBackground(getResources().getDrawable(R.drawable.bottom_button_background_disable, getActivity().getTheme()));
            }
        }
    }
}
