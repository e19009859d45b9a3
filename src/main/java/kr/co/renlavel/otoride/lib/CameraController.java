/*
 * Creates image files and uploads photos. createImageFile makes a uniquely named JPEG file in the
 * shared Pictures folder. uploadFile resolves an image Uri to a readable file, sends it through
 * HTTPController, and returns the server's file name as a Uri. On failure both return null, and a
 * failed upload also posts a notification to the main UI through Constants.sendMsgToMain.
 */
package kr.co.renlavel.otoride.lib;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.GlobalApplication;
import kr.co.renlavel.otoride.util.LOG;

public class CameraController {
    private static final String TAG = CameraController.class.getCanonicalName();
    private static ActivityMainFragment activityMain;

    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_". createTempFile adds random
     * characters and ".jpg", so calls in the same second still get distinct files.
     */
    public static File createImageFile() {
        try {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // The mkdirs result is ignored; if the folder can't be made, createTempFile throws and
            // the method returns null.
            storageDir.mkdirs();
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void initialize(ActivityMainFragment activity) {
        activityMain = activity;
    }

    public static Uri uploadFile(Context context, int id, Uri file) {
        try {
            File f = new File(file.getPath());
            // When the Uri's path isn't a readable file, the real path comes from picturePathMap,
            // keyed by the Uri's full string. A missing entry makes new File(null) throw, so null
            // is returned.
            if(f.canRead() == false)
            {
                GlobalApplication gApp = (GlobalApplication)context.getApplicationContext();
                f = new File(gApp.picturePathMap.get(file.toString()));
            }

            // After the call, the outcome is read from GlobalData.updateFileResponse. The id
            // argument is not used.
            if(HTTPController.DPCSA_UpdateFile(f) == false) {
                LOG.d("1:FAILURE: HTTPController.DPCSA_UpdateFile(" + file.getPath() + "):" +
                            GlobalData.updateFileResponse.Common.ResponseDetail);
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.updateFileResponse.Common.ResponseDetail);
                return null;
            }
            return Uri.parse(GlobalData.updateFileResponse.FileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
