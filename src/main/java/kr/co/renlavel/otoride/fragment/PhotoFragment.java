/*
 * Base for screens that take photos with the camera app. The progress methods forward show and
 * hide messages to the main handler. takeCamera asks for camera and storage permissions, then
 * starts the capture into a new file whose path is kept in tempPath. The request code passed in
 * comes back with the result, so a subclass can tell captures apart.
 */
package kr.co.renlavel.otoride.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;

import kr.co.renlavel.otoride.GlobalApplication;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.lib.CameraController;
import kr.co.renlavel.otoride.lib.Constants;

public class PhotoFragment extends BaseFragment {

    public Uri imgCapUri; // 사진 전달시 사용 할 uri
    /**
     * Static, so it holds the path of the latest capture for all instances.
     */
    public static String tempPath = "";
    public Uri accidentPhoto1,accidentPhoto2,accidentPhoto3,accidentPhoto4;
    public Uri vehiclePhotoTop, vehiclePhotoBottom, vehiclePhotoLeft, vehiclePhotoRight;


    @Override
    public void showProgressDialog() {
        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS, 1, 0, getString(R.string.msg_loading));
    }

    @Override
    public void hideProgressDialog() {
        Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
    }

    /**
     * 카메라 사용 로직
     */
    public void takeCamera(final int num) {
        // The rationale message is shown before the system request, and only the granted callback
        // starts the camera.
        TedPermission.with(getContext())

                .setRationaleMessage(getString(R.string.msg_per_000))
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            File photoFile = CameraController.createImageFile();
                            // Up to API 23 a file Uri is passed. Above that, the file goes through
                            // FileProvider with this authority, and the content Uri string is
                            // mapped to the absolute path in the application's picturePathMap so
                            // the path can be looked up later from the Uri.
                            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M) {
                                imgCapUri = Uri.fromFile(photoFile);
                            } else {
                                GlobalApplication globalApplication = (GlobalApplication) getActivity().getApplicationContext();
                                imgCapUri = FileProvider.getUriForFile(getContext(),
                                        "kr.co.renlavel.otoride.provider",
                                        photoFile);
                                globalApplication.picturePathMap.put(imgCapUri.toString(), photoFile.getAbsolutePath().toString());
                            }

                            tempPath = photoFile.getAbsolutePath().toString();

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgCapUri);
                            // num is the request code returned with the result, letting the result
                            // handler tell captures apart.
                            startActivityForResult(intent, num);
                        } catch (SecurityException se) {

                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                })
                .check();
    }
}
