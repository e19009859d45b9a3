/*
 * Lets the user register four accident photos for the current reservation and send them to the
 * server. When the view is created, a background task loads the reservation and any photos already
 * stored on the server, fills the four inherited slots accidentPhoto1–accidentPhoto4, and calls
 * updatePhotos to show them. Each camera button starts a capture with its own request code, and
 * onActivityResult puts the captured Uri into the matching slot. The send button runs
 * uploadPhotos, which uploads the four files and then posts the registration, with a 60-second
 * timer that cancels the task. GlobalData.isRegAccdentImage is set in updatePhotos, and it decides
 * whether camera buttons stay active, how the send button looks, and whether uploading is refused.
 */
package kr.co.renlavel.otoride.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.renlavel.otoride.PicassoTrustAll;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.Tabs;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.CameraController;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.model.CommonResponseType;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.util.LogUtil;

public class ReportAccidentFragment extends PhotoFragment implements View.OnClickListener, Callback {

    /**
     * Static, so other code can read it without an instance; it is true between onResume and
     * onPause.
     */
    public static boolean isShow = false;
    public RoundedImageView cameraBtn1, cameraBtn2, cameraBtn3, cameraBtn4; // 플러스 버튼 뷰
    public ImageView accidentImageView1, accidentImageView2, accidentImageView3, accidentImageView4; // 이미지 등록 할 뷰
    public TextView accident1TV, accident2TV, accident3TV, accident4TV;
    public Button sendBtn; // 사진 등록 완료 버튼
    public TextView callTv;
    /**
     * loadCount is the number of Picasso loads started in updatePhotos and completedCount the
     * number finished, whether they succeed or fail; the progress dialog closes when the two are
     * equal.
     */
    private int loadCount, completedCount;

    /**
     * Reads the EXIF orientation from the file path and converts it to degrees, for example
     * ORIENTATION_ROTATE_90 gives 90. Any FileNotFoundException or IOException makes it return 0.
     */
    private int readExifDegrees(Uri tempUri, String path) {
        try {

            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);
            // The decoded bitmap is used only for the log line below, but a failure here also
            // sends control to the catch blocks, so the method returns 0 even when the EXIF read
            // worked.
            Bitmap b = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), tempUri);

            LOG.msg("ReportAccidentFragment readExifDegrees w: " + b.getWidth() + "  h:" + b.getHeight() + "  exifDegree:" + exifDegree + "   " + tempUri);

            return exifDegree;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 사진 등록 화면 초기화
    private void updatePhotos() {
        // When all four slots are filled, the photos count as registered and the camera listeners
        // are removed so no slot can be replaced; the only caller sets the slots from the server
        // response.
        if (accidentPhoto1 != null && accidentPhoto2 != null && accidentPhoto3 != null && accidentPhoto4 != null) {
            GlobalData.isRegAccdentImage = true;
            cameraBtn1.setOnClickListener(null);
            cameraBtn2.setOnClickListener(null);
            cameraBtn3.setOnClickListener(null);
            cameraBtn4.setOnClickListener(null);
        } else
            GlobalData.isRegAccdentImage = false;
        updateSendBtnState();


        // The guide drawables are set first, so a slot with no photo shows its guide image.
        accidentImageView1.setImageResource(R.drawable.accident_shooting_01);
        accidentImageView2.setImageResource(R.drawable.accident_shooting_02);
        accidentImageView3.setImageResource(R.drawable.accident_shooting_03);
        accidentImageView4.setImageResource(R.drawable.accident_shooting_04);

        // Past this point isRegAccdentImage is true, so all four slots are non-null and loadCount
        // ends at 4; the fourth onSuccess or onError call then hides the dialog.
        if (!GlobalData.isRegAccdentImage) return;
        loadCount = 0;
        completedCount = 0;
        // The progress dialog opened here is closed only by the onSuccess/onError callbacks, which
        // is why this fragment is passed as the Callback.
        showProgressDialog();
        if (accidentPhoto1 != null) {
            ++loadCount;
            PicassoTrustAll.getInstance(getContext())
                    .load(accidentPhoto1.toString())
                    .fit().placeholder(R.drawable.accident_shooting_01).into(accidentImageView1, this);
        }
        if (accidentPhoto2 != null) {
            ++loadCount;
            PicassoTrustAll.getInstance(getContext())
                    .load(accidentPhoto2.toString())
                    .fit().placeholder(R.drawable.accident_shooting_02).into(accidentImageView2, this);
        }
        if (accidentPhoto3 != null) {
            ++loadCount;
            PicassoTrustAll.getInstance(getContext())
                    .load(accidentPhoto3.toString())
                    .fit().placeholder(R.drawable.accident_shooting_03).into(accidentImageView3, this);
        }
        if (accidentPhoto4 != null) {
            ++loadCount;
            PicassoTrustAll.getInstance(getContext())
                    .load(accidentPhoto4.toString())
                    .fit().placeholder(R.drawable.accident_shooting_04).into(accidentImageView4, this);
        }
    }

    // 사진 업로드
    @SuppressLint("StaticFieldLeak")
    public void uploadPhotos() {

        // Photos the server already has cannot be sent again; only a notification is posted.
        if (GlobalData.isRegAccdentImage) {
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.photo_msg_003));
            return;
        }

        // Sending needs all four slots; with any slot empty only a notification is posted.
        if (accidentPhoto1 == null || accidentPhoto2 == null || accidentPhoto3 == null || accidentPhoto4 == null) {
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.photo_msg_004));

            return;
        }


        // asyncObject keeps a reference to the task itself so the timer started in onPreExecute
        // can check its status and cancel it.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            public AsyncTask<Void, Void, Boolean> asyncObject;
            // 서버 등록 결과 (등록 요청은 작업 스레드에서 보낸다)
            private boolean send;

            // 실패
            private void onFailure(String msg) {
                // 프로그레스 다이얼로그 종료
                Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);

                // Closes the progress overlay and shows the message with a button that does
                // nothing except close the dialog.
                showDialog(msg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS, 1, 0, getString(R.string.msg_loading));
                // asyncObject must be assigned before the timer starts, because onFinish reads it.
                asyncObject = this;

                // 60초 안에 업로드가 끝나지 않으면 취소
                new CountDownTimer(60000, 180000) {
                    // The tick interval (180 s) is longer than the total time (60 s), so onFinish
                    // after 60 seconds is the only event that matters.
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The task is cancelled only if it is still running. cancel(false) does
                        // not interrupt the worker, so the uploads may go on, but onPostExecute is
                        // no longer called, and onFailure here is the only message the user sees.
                        if (asyncObject.getStatus() == AsyncTask.Status.RUNNING) {
                            asyncObject.cancel(false);

                            // 오류 메세지
                            onFailure(getString(R.string.msg_center_003));
                        }
                    }
                }.start();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Checks the slots again, since they may have changed between the click and the
                // time this worker runs.
                if (accidentPhoto1 != null && accidentPhoto2 != null && accidentPhoto3 != null && accidentPhoto4 != null) {
                    // Each upload result replaces its slot only when non-null, and all four
                    // uploads are tried even if an earlier one fails. For example, if url2 is
                    // null, slots 1, 3 and 4 take the returned Uris, slot 2 keeps its local Uri,
                    // and the check below returns false.
                    Uri url1 = CameraController.uploadFile(getContext(), Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT1, accidentPhoto1);
                    if (url1 != null)
                        accidentPhoto1 = url1;
                    Uri url2 = CameraController.uploadFile(getContext(), Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT2, accidentPhoto2);
                    if (url2 != null)
                        accidentPhoto2 = url2;
                    Uri url3 = CameraController.uploadFile(getContext(), Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT3, accidentPhoto3);
                    if (url3 != null)
                        accidentPhoto3 = url3;
                    Uri url4 = CameraController.uploadFile(getContext(), Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT4, accidentPhoto4);
                    if (url4 != null)
                        accidentPhoto4 = url4;

                    LOG.msg("uploadFile " + accidentPhoto1);
                    LOG.msg("uploadFile " + accidentPhoto2);
                    LOG.msg("uploadFile " + accidentPhoto3);
                    LOG.msg("uploadFile " + accidentPhoto4);

                    if (url1 == null || url2 == null || url3 == null || url4 == null)
                        return false;

                    // These IDs come from the reservation response loaded in onViewCreated, so
                    // that request must have succeeded first.
                    GlobalData.vehicleAccidentPictureAddRequest.VehicleID = GlobalData.reservationInformationResponse.VehicleID;
                    GlobalData.vehicleAccidentPictureAddRequest.ReservationID = GlobalData.reservationInformationResponse.ReservationID;

                    // Only the path part of each returned Uri is sent as the file name.
                    GlobalData.vehicleAccidentPictureAddRequest.FileName1 = accidentPhoto1.getPath();
                    GlobalData.vehicleAccidentPictureAddRequest.FileName2 = accidentPhoto2.getPath();
                    GlobalData.vehicleAccidentPictureAddRequest.FileName3 = accidentPhoto3.getPath();
                    GlobalData.vehicleAccidentPictureAddRequest.FileName4 = accidentPhoto4.getPath();
                    // The result of the registration request is kept in send; the true returned
                    // below only means the four uploads worked, and onPostExecute tells the
                    // request outcome apart.
                    send = HTTPController.DPCSA_CarAccidentPictureAdd(); // 서버로 보내기

                    return true;
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                LOG.msg("uploadFile onPostExecute  aBoolean:" + aBoolean);

                // false means a slot was empty or an upload returned null; both show the generic
                // error.
                if (aBoolean == false) {
                    onFailure(getString(R.string.msg_center_003));
                    return;
                }

                // 업로드 성공시
                String msg = null;


                // Three outcomes: the request failed, so the server's ResponseDetail is shown; the
                // request worked and IsValid is set, so a success dialog leads to the SMART_KEY
                // tab; or IsValid is false, so the generic error is shown.
                if (!send) {
                    msg = GlobalData.vehicleAccidentPictureAddResponse.Common.ResponseDetail;
                } else if (GlobalData.vehicleAccidentPictureAddResponse.IsValid) {
                    // The success path does not go through onFailure, so the progress overlay is
                    // hidden here.
                    Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                    showDialog(getString(R.string.photo_msg_002), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.replaceFragment(activity.getFragment(Tabs.SMART_KEY));
                        }
                    });
                    return;
                } else {
                    msg = getString(R.string.msg_center_003);
                }

                onFailure(msg);


            }
        };

        asyncTask.execute();
    }

    /**
     * Only the three pure rotations map to degrees; ORIENTATION_NORMAL, flips, transposes and
     * unknown values all give 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture is ignored, and imgCapUri is left as it was.
        if (resultCode != activity.RESULT_OK) return;

        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT1:
            case Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT2:
            case Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT3:
            case Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT4:
                // imgCapUri and tempPath are the inherited capture Uri and file path. The rotation
                // affects only what is displayed; the slot stores the Uri of the file as written.
                int degrees = readExifDegrees(imgCapUri, tempPath);
                LogUtil.d("gwlee Constants : " + requestCode + " // imgCapUri : " + imgCapUri);
                if (requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT1) {
                    PicassoTrustAll.getInstance(getContext())
                            .load(imgCapUri)
                            .rotate((float) degrees)
                            .fit().into(accidentImageView1);

                    // The slot holds the local capture Uri until uploadPhotos replaces it with the
                    // uploaded one.
                    accidentPhoto1 = imgCapUri;
                } else if (requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT2) {
                    PicassoTrustAll.getInstance(getContext())
                            .load(imgCapUri)
                            .rotate((float) degrees)
                            .fit().into(accidentImageView2);

                    accidentPhoto2 = imgCapUri;
                } else if (requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT3) {
                    PicassoTrustAll.getInstance(getContext())
                            .load(imgCapUri)
                            .rotate((float) degrees)
                            .fit().into(accidentImageView3);

                    accidentPhoto3 = imgCapUri;
                } else if (requestCode == Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT4) {
                    PicassoTrustAll.getInstance(getContext())
                            .load(imgCapUri)
                            .rotate((float) degrees)
                            .fit().into(accidentImageView4);

                    accidentPhoto4 = imgCapUri;
                }
                // Cleared once the Uri has been assigned to a slot, so the same capture is not
                // reused for another result.
                imgCapUri = null;
                break;
        }
    }

    @Override
    public void onClick(View view) {

        // Asks for CALL_PHONE through TedPermission and, once it is granted, dials the number
        // shown in callTv. A SecurityException is swallowed, and a denial does nothing.
        if (view == callTv) {
            TedPermission.with(getContext()).setRationaleMessage(view.getContext().getString(R.string.msg_per_002)).setPermissions(new String[]{Manifest.permission.CALL_PHONE}).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callTv.getText().toString()));
                        getContext().startActivity(callIntent);
                    } catch (java.lang.SecurityException e) {

                    }
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                }
            }).check();

        } else if (view == cameraBtn1) {
            // Each camera button starts a capture with its own request code, which
            // onActivityResult uses to choose the slot.
            takeCamera(Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT1);
        } else if (view == cameraBtn2) {
            takeCamera(Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT2);
        } else if (view == cameraBtn3) {
            takeCamera(Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT3);
        } else if (view == cameraBtn4) {
            takeCamera(Constants.PERMISSIONS_REQUEST_CAPTURE_ACCIDENT4);
        } else if (view == sendBtn) {
            uploadPhotos();
        }
        // Runs after every click. A new capture only arrives later through onActivityResult, and
        // onResume also refreshes the button.
        updateSendBtnState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_accident_layout, null);
        callTv = view.findViewById(R.id.fg_report_accident_call_tv);
        // View IDs ending in _0 to _3 map to slots 1 to 4.
        accidentImageView1 = view.findViewById(R.id.fg_report_accident_image_0);
        cameraBtn1 = view.findViewById(R.id.fg_report_accident_camera_0);

        accidentImageView2 = view.findViewById(R.id.fg_report_accident_image_1);
        cameraBtn2 = view.findViewById(R.id.fg_report_accident_camera_1);

        accidentImageView3 = view.findViewById(R.id.fg_report_accident_image_2);
        cameraBtn3 = view.findViewById(R.id.fg_report_accident_camera_2);

        accidentImageView4 = view.findViewById(R.id.fg_report_accident_image_3);
        cameraBtn4 = view.findViewById(R.id.fg_report_accident_camera_3);

        sendBtn = view.findViewById(R.id.fg_report_accident_send_btn);

        accident1TV = view.findViewById(R.id.fg_report_accident_tv_0);
        accident2TV = view.findViewById(R.id.fg_report_accident_tv_1);
        accident3TV = view.findViewById(R.id.fg_report_accident_tv_2);
        accident4TV = view.findViewById(R.id.fg_report_accident_tv_3);

        // The label strings contain HTML markup, which Html.fromHtml renders as styled text.
        accident1TV.setText(Html.fromHtml(getString(R.string.report_msg_001)));
        accident2TV.setText(Html.fromHtml(getString(R.string.report_msg_002)));
        accident3TV.setText(Html.fromHtml(getString(R.string.report_msg_003)));
        accident4TV.setText(Html.fromHtml(getString(R.string.report_msg_004)));

        // This fragment handles every click; onClick tells the views apart by identity.
        callTv.setOnClickListener(this);
        cameraBtn1.setOnClickListener(this);
        cameraBtn2.setOnClickListener(this);
        cameraBtn3.setOnClickListener(this);
        cameraBtn4.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onError() {
        // A failed load also counts as finished, so the progress dialog still closes when an image
        // cannot be loaded.
        completedCount++;
        if (loadCount == completedCount)
            hideProgressDialog();
    }

    public void onPause() {
        super.onPause();
        isShow = false;
    }

    public void onResume() {
        super.onResume();
        // The button state is refreshed on every return to this screen.
        isShow = true;
        updateSendBtnState();
    }

    @Override
    public void onSuccess() {
        completedCount++;
        if (loadCount == completedCount)
            hideProgressDialog();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the title bar to the report screen's title.
        setTitleTheme(new WebPageURLGateway.Theme(getString(R.string.report_title)));

        // Runs two requests in order: the reservation info, then the accident pictures for its
        // ReservationID. The Common block of whichever request failed supplies the notification
        // text.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showProgressDialog();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                CommonResponseType common = null;
                boolean result = HTTPController.DPCSA_InquireReservationInfo(Constants.session.getReservationId());

                if (!result) { // 오류 발생
                    common = GlobalData.reservationInformationResponse.Common;
                } else { // 성공
                    result = HTTPController.DPCSA_InquireCarAccidentPicture(GlobalData.reservationInformationResponse.ReservationID);
                    if (!result) {
                        common = GlobalData.vehicleAccidentPictureResponse.Common;
                    }
                }

                if (!result) {
                    // Posts the error from the worker thread through the main-thread message
                    // helper, and the task then returns false.
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, common.ResponseDetail);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);

                hideProgressDialog();
                // Every slot is cleared first, so after a failed request or an empty FileName the
                // slot stays null. The Uri is FilePath and FileName joined with nothing added in
                // between; for example, "P/" and "f1.jpg" give "P/f1.jpg".
                accidentPhoto1 = accidentPhoto2 = accidentPhoto3 = accidentPhoto4 = null;
                if (isSuccess && !GlobalData.vehicleAccidentPictureResponse.FileName1.isEmpty())
                    accidentPhoto1 = Uri.parse(GlobalData.vehicleAccidentPictureResponse.FilePath + GlobalData.vehicleAccidentPictureResponse.FileName1);
                if (isSuccess && !GlobalData.vehicleAccidentPictureResponse.FileName2.isEmpty())
                    accidentPhoto2 = Uri.parse(GlobalData.vehicleAccidentPictureResponse.FilePath + GlobalData.vehicleAccidentPictureResponse.FileName2);
                if (isSuccess && !GlobalData.vehicleAccidentPictureResponse.FileName3.isEmpty())
                    accidentPhoto3 = Uri.parse(GlobalData.vehicleAccidentPictureResponse.FilePath + GlobalData.vehicleAccidentPictureResponse.FileName3);
                if (isSuccess && !GlobalData.vehicleAccidentPictureResponse.FileName4.isEmpty())
                    accidentPhoto4 = Uri.parse(GlobalData.vehicleAccidentPictureResponse.FilePath + GlobalData.vehicleAccidentPictureResponse.FileName4);

                // updatePhotos decides from these slots whether the photos count as registered,
                // and loads the images.
                updatePhotos();
            }
        };

        asyncTask.execute();
    }

    // 사진 등록 완료버튼 활성화 여부 변경
    public void updateSendBtnState() {
        // If the photos are registered or any slot is empty, the disabled background is shown;
        // only four local photos that have not been registered give the state-list background.
        // Below API 21 the drawable is loaded without a theme.
        if (GlobalData.isRegAccdentImage) {
            if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.LOLLIPOP) {
                sendBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_btn_background_disable));
            } else {
                sendBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_btn_background_disable, getActivity().getTheme()));
            }
        } else {
            if (accidentPhoto1 == null || accidentPhoto2 == null || accidentPhoto3 == null || accidentPhoto4 == null) {
                if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.LOLLIPOP) {
                    sendBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_btn_background_disable));
                } else {
                    sendBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_btn_background_disable, getActivity().getTheme()));
                }
            } else {
                if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.LOLLIPOP) {
                    sendBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_btn_statelist));
                } else {
                    sendBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_btn_statelist, getActivity().getTheme()));
                }
            }
        }
    }
}
