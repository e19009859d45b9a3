/*
 * Drives the state-photo and accident-report screens end to end under Robolectric. Each test logs
 * in, opens a screen from the smart key tab, fills photo slots by answering the camera request
 * with a generated JPEG, taps the register button and checks the banner or dialog that follows.
 * The success tests then reopen the screen and check that the photos now come from upload URLs and
 * that a filled slot no longer starts the camera. The failure test covers a deleted photo and a
 * file that is no longer a JPEG. Banner text is read back from the Robolectric log, so register
 * clears the log before each tap. The field a holds the activity from the latest open call, and
 * storage is shared by every test in the run.
 */
package kr.co.renlavel.otoride;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.co.renlavel.otoride.fragment.ReportAccidentFragment;
import kr.co.renlavel.otoride.fragment.SendPhotoFragment;
import kr.co.renlavel.otoride.fragment.SmartKeyFragment;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;

import static kr.co.renlavel.otoride.AppDriver.clickDialogButton;
import static kr.co.renlavel.otoride.AppDriver.dialogTexts;
import static kr.co.renlavel.otoride.AppDriver.idle;
import static kr.co.renlavel.otoride.AppDriver.loadingShows;
import static kr.co.renlavel.otoride.AppDriver.texts;
import static kr.co.renlavel.otoride.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 state photos and J16 accident report, with the camera and the dialler answered as those apps would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotosTest {
    /**
     * Slot views in the order of the vehiclePhoto fields checked after reopening: top, right,
     * left, bottom. A state photo is shown in the tapped view itself, so snap and shows both use
     * these ids.
     */
    private static final int[] STATE = {R.id.fg_smartkey_photo_top_image, R.id.fg_smartkey_photo_right_image,
            R.id.fg_smartkey_photo_left_image, R.id.fg_smartkey_photo_bottom_image};
    /**
     * Buttons that start the camera for the four accident slots. The pictures appear elsewhere, so
     * the tests wait on IMAGES instead.
     */
    private static final int[] ACCIDENT = {R.id.fg_report_accident_camera_0, R.id.fg_report_accident_camera_1,
            R.id.fg_report_accident_camera_2, R.id.fg_report_accident_camera_3};

    /**
     * Image views that pair by index with ACCIDENT and show each captured picture.
     */
    private static final int[] IMAGES = {R.id.fg_report_accident_image_0, R.id.fg_report_accident_image_1,
            R.id.fg_report_accident_image_2, R.id.fg_report_accident_image_3};
    /**
     * Static, so it outlives each test instance. It is created on the first open and reused for
     * the rest of the run.
     */
    private static java.nio.file.Path storage;
    /**
     * Activity of the current test, set by open and read by every helper.
     */
    private ActivityMainFragment a;

    /**
     * Fills all four state slots, registers, and confirms the success dialog. After reopening, the
     * photos must come from the server, a tap must not start the camera, and a second register
     * must be refused with photo_msg_003.
     */
    @Test
    public void statePhotosAreSentThenShownFromTheServer() throws Exception {
        open("driver6");
        SendPhotoFragment photos = openStatePhotos();
        // Before any photo is taken, the header must show driver6's car text, ending a line, and
        // the plate that smartKey waits for.
        assertTrue(texts(photos.getView()), texts(photos.getView()).contains("레이\n") && texts(photos.getView()).contains("78라9012"));
        for (int i = 0; i < 4; i++) snap(photos, STATE[i]);
        shows(photos, STATE);
        AppDriver.pause(300); // the pictures fade in
        StartApp.screenshot(a.getWindow().getDecorView(), "state_photos");
        // register clears the log first. The success outcome comes as a dialog, so waitDialog is
        // used here rather than a banner check.
        register(photos, R.id.fg_smartkey_photo_register_btn);
        waitDialog(R.string.photo_msg_002);
        clickDialogButton(a.getString(R.string.common_confirm));
        // Confirming the dialog must lead back to the smart key screen with loading gone before
        // openStatePhotos can tap its entry again.
        smartKey();

        // Reopening loads the saved photos back. Each of the four Uri fields must now hold an
        // upload URL rather than a local file URI.
        photos = openStatePhotos();
        for (Uri sent : new Uri[]{photos.vehiclePhotoTop, photos.vehiclePhotoRight, photos.vehiclePhotoLeft, photos.vehiclePhotoBottom})
            assertTrue(String.valueOf(sent), sent.toString().startsWith("https://web.rental-app.example/uploads/"));
        shows(photos, STATE);
        AppDriver.pause(300); // the pictures fade in
        StartApp.screenshot(a.getWindow().getDecorView(), "state_photos_sent");
        photos.getView().findViewById(STATE[0]).performClick();
        idle();
        // A slot that already holds a sent photo must start no camera request.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        register(photos, R.id.fg_smartkey_photo_register_btn);
        // A second register after sending is refused with a banner, not a dialog.
        assertEquals(a.getString(R.string.photo_msg_003), lastBanner());
    }

    /**
     * Checks the call button, then fills and sends the four accident photos. After reopening, it
     * checks that a slot no longer starts the camera and that a second send is refused with
     * photo_msg_003.
     */
    @Test
    public void accidentIsReportedThenLockedAndTheCallIsPlaced() throws Exception {
        open("driver6");
        ReportAccidentFragment report = openAccident();
        // The number is read from the same text view the tap acts on, so the expected tel: URI
        // follows whatever number the screen shows.
        String number = ((android.widget.TextView) report.getView().findViewById(R.id.fg_report_accident_call_tv)).getText().toString();
        report.callTv.performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // Drops any other started intents, so later checks see only what the next taps start.
        shadowOf(a).clearNextStartedActivities();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // A direct ACTION_CALL with the shown number is expected; CALL_PHONE was granted in open.
        assertEquals("tel:" + number, call.getDataString());

        for (int i = 0; i < 4; i++) snap(report, ACCIDENT[i]);
        // Waits on the image views, not on the camera buttons that snap tapped.
        shows(report, IMAGES);
        AppDriver.pause(300); // the pictures fade in
        StartApp.screenshot(a.getWindow().getDecorView(), "accident_photos");
        register(report, R.id.fg_report_accident_send_btn);
        waitDialog(R.string.photo_msg_002);
        clickDialogButton(a.getString(R.string.common_confirm));
        smartKey();

        report = openAccident();
        // Only the fourth accident photo is checked for an upload URL after reopening.
        assertTrue(report.accidentPhoto4.toString().startsWith("https://web.rental-app.example/uploads/"));
        shows(report, IMAGES);
        // A tap on a filled slot must start no camera request.
        report.cameraBtn1.performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        register(report, R.id.fg_report_accident_send_btn);
        assertEquals(a.getString(R.string.photo_msg_003), lastBanner());
    }

    /**
     * Covers three refusals with driver10: a deleted photo leaving a slot empty, a state photo
     * file that is no longer a JPEG, and the same for the fourth accident photo. After each failed
     * upload the test queries record 70009 directly.
     */
    @Test
    public void missingPhotoAndRefusedUploadRegisterNothing() throws Exception {
        open("driver10");
        SendPhotoFragment photos = openStatePhotos();
        snap(photos, STATE[0]);
        View delete = photos.getView().findViewById(R.id.fg_smartkey_photo_top_delete_image);
        // A filled slot shows its delete icon.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        // Deleting asks for confirmation with photo_msg_001. Confirming clears vehiclePhotoTop
        // back to null.
        assertTrue(dialogTexts().contains(a.getString(R.string.photo_msg_001)));
        clickDialogButton(a.getString(R.string.common_confirm));
        assertNull(photos.vehiclePhotoTop);
        for (int i = 1; i < 4; i++) snap(photos, STATE[i]);
        register(photos, R.id.fg_smartkey_photo_register_btn);
        // With three of four slots filled, register is refused with the photo_msg_004 banner.
        assertEquals(a.getString(R.string.photo_msg_004), lastBanner());

        // The top photo's file is no longer a JPEG when it is sent: the stand-in refuses that upload.
        Files.write(snap(photos, STATE[0]).toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        register(photos, R.id.fg_smartkey_photo_register_btn);
        // A refused state upload shows msg_center_005 as a banner.
        waitBanner(R.string.msg_center_005);
        assertTrue(HTTPController.DPCSA_InquireCarStatePicture(70009));
        // Concatenating the names gives "" only if both are empty strings; a null would read
        // "null". So the first two slots of the record stay empty after the refusal.
        assertEquals("", GlobalData.vehicleStatePictureResponse.FileName1 + GlobalData.vehicleStatePictureResponse.FileName2);

        // Back to the smart key screen, whose call-centre entry openAccident taps next.
        a.onBackPressed();
        idle();
        ReportAccidentFragment report = openAccident();
        for (int i = 0; i < 3; i++) snap(report, ACCIDENT[i]);
        register(report, R.id.fg_report_accident_send_btn);
        // Three of four accident photos give the same photo_msg_004 banner as the state screen.
        assertEquals(a.getString(R.string.photo_msg_004), lastBanner());
        Files.write(snap(report, ACCIDENT[3]).toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        // Cleared so the assertNull below proves that no registration response arrived from this
        // tap, rather than finding one left from an earlier call.
        GlobalData.vehicleAccidentPictureAddResponse = null;
        register(report, R.id.fg_report_accident_send_btn);
        // A refused accident upload shows msg_center_003 as a dialog, unlike the state screen's
        // banner.
        waitDialog(R.string.msg_center_003);
        assertNull("no registration is sent after a refused upload", GlobalData.vehicleAccidentPictureAddResponse);
        assertTrue(HTTPController.DPCSA_InquireCarAccidentPicture(70009));
        // The server record's fourth file name stays empty.
        assertEquals("", GlobalData.vehicleAccidentPictureResponse.FileName4);
    }

    /**
     * Sets both storage roots to the shared temp folder and starts the app. It grants the camera,
     * storage and call permissions the flows use, logs in as user, and waits on the smart key tab.
     */
    private void open(String user) throws Exception {
        // As on a device, the public Pictures folder lies under the external storage root that the FileProvider
        // paths name; one folder for the run, as FileProvider keeps the root it found first.
        if (storage == null) storage = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        a = AppDriver.start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        AppDriver.login(a, user);
        a.selectTab(Tabs.SMART_KEY);
        smartKey();
    }

    /**
     * Waits up to 30 s for the smart key fragment to show the plate with no loading overlay. On
     * timeout it rethrows with the current fragment, the loading flag and every text in the
     * window, so the failure shows where the app stopped.
     */
    private void smartKey() throws Exception {
        try {
            waitFor(() -> a.getCurrentFragment() instanceof SmartKeyFragment && texts(a.getCurrentFragment().getView()).contains("78라9012") && !loadingShows(), 30000);
        } catch (AssertionError e) {
            throw new AssertionError("smart key not back: " + a.getCurrentFragment() + ", loading " + loadingShows() + "\n" + texts(a.getWindow().getDecorView()), e);
        }
    }

    private SendPhotoFragment openStatePhotos() throws Exception {
        // Fixed 1.1 s pause before the tap; openAccident does the same.
        AppDriver.pause(1100);
        a.findViewById(R.id.fg_smartkey_photo_ll).performClick();
        // Waits up to 10 s until the photo fragment has a view and loading has ended, so callers
        // can read its views at once.
        waitFor(() -> a.getCurrentFragment() instanceof SendPhotoFragment && a.getCurrentFragment().getView() != null && !loadingShows(), 10000);
        return (SendPhotoFragment) a.getCurrentFragment();
    }

    private ReportAccidentFragment openAccident() throws Exception {
        AppDriver.pause(1100);
        a.findViewById(R.id.fg_smartkey_call_center_ll).performClick();
        idle();
        // The call-centre tap opens a dialog. The report button is looked up in the latest dialog,
        // not in the activity.
        Dialog centre = ShadowDialog.getLatestDialog();
        centre.findViewById(R.id.dlg_call_cell_report_accident_btn).performClick();
        waitFor(() -> a.getCurrentFragment() instanceof ReportAccidentFragment && a.getCurrentFragment().getView() != null && !loadingShows(), 10000);
        return (ReportAccidentFragment) a.getCurrentFragment();
    }

    /** Taps a photo slot and answers the camera app's part: a JPEG in EXTRA_OUTPUT, then RESULT_OK. */
    private File snap(Fragment screen, int slot) throws Exception {
        screen.getView().findViewById(slot).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera request must carry EXTRA_OUTPUT, or out is null and the next line fails.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app keeps a map from each output URI string to a file path. The JPEG is written to
        // that path because the URI is not a file path itself.
        File file = new File(((GlobalApplication) a.getApplication()).picturePathMap.get(out.toString()));
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The red level comes from the id's two low bits. For example, low bits 2 give rgb(80,
        // 120, 200), and values 0 to 3 give red 0, 40, 80 or 120.
        picture.eraseColor(Color.rgb(40 * (slot & 3), 120, 200));
        try (OutputStream stream = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // RESULT_OK with no data intent, as the picture is already in the EXTRA_OUTPUT file.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        // The file is returned so a caller can overwrite it after the result, as the third test
        // does.
        return file;
    }

    /** Waits until each of the views shows a picture that Picasso loaded and fitted to it. */
    private static void shows(Fragment screen, int[] views) throws Exception {
        waitFor(() -> {
            for (int id : views) {
                android.widget.ImageView view = screen.getView().findViewById(id);
                // A slot counts as done only when its drawable's intrinsic width equals the view
                // width, so a picture not yet fitted keeps the wait going.
                if (view.getDrawable() == null || view.getDrawable().getIntrinsicWidth() != view.getWidth()) return false;
            }
            return true;
        }, 20000);
    }

    private void waitBanner(int text) throws Exception {
        // Waits up to 30 s for the newest banner to match; the failure message names the banner
        // actually seen.
        try { waitFor(() -> lastBanner().equals(a.getString(text)), 30000); } catch (AssertionError e) {
            throw new AssertionError("banner: " + lastBanner(), e);
        }
    }

    private void waitDialog(int text) throws Exception {
        // The failure message lists both dialog texts and the last banner, since an outcome may
        // show either way.
        try { waitFor(() -> dialogTexts().contains(a.getString(text)), 30000); } catch (AssertionError e) {
            throw new AssertionError("dialog: " + dialogTexts() + ", banner: " + lastBanner(), e);
        }
    }

    private void register(Fragment screen, int button) throws Exception {
        // Clearing the log first means lastBanner reports only banners raised by this tap, not by
        // an earlier step.
        ShadowLog.clear();
        screen.getView().findViewById(button).performClick();
        idle();
    }

    /** The last banner text the main screen was asked to show. */
    private static String lastBanner() {
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Scans every log entry and keeps the last match, so later banners win.
            int at = item.msg.indexOf("showNotification : '");
            // Adding 20 skips the marker, which is 20 characters long, and the text runs to the
            // last quote. For example, "x showNotification : 'Saved'" gives "Saved". With no match
            // the result stays "".
            if (at >= 0) last = item.msg.substring(at + 20, item.msg.lastIndexOf('\''));
        }
        return last;
    }
}
