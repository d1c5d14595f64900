/*
 * Drives the main camera screen for a USB video camera, tying the shared static CameraFi engine to
 * the layout's views, a device-monitor thread, a USB attach/detach receiver, billing setup and a
 * serial-key licence check. onCreate binds every control to one click listener and one touch
 * listener, starts the engine, the monitor thread and the receiver, and onDestroy tears them down
 * in roughly the reverse order. Capture mode, preview rotation and scale, trial progress and the
 * back-press flag are static, so they are shared by every instance and outlive a recreated
 * activity within the process. Helper classes in another package reach private views and methods
 * through the static getters and call* wrappers.
 */
package com.dradalia.camerafi.smarteye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.file_list.MediaFileListActivity;
import com.dradalia.widget.UVCCameraTextureView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.BillingHelper;
import unnamed.BillingPurchase;
import unnamed.BillingSetupListener;
import unnamed.CameraEventListener;
import unnamed.DeviceItemClickListener;
import unnamed.DeviceMonitorThread;
import unnamed.DismissClickListener;
import unnamed.EmailAccounts;
import unnamed.ElapsedTimer;
import unnamed.FocusTouchListener;
import unnamed.InventoryQueryListener;
import unnamed.MainButtonListener;
import unnamed.PurchaseChoiceListener;
import unnamed.PurchaseFinishedListener;
import unnamed.QueryInventoryListener;
import unnamed.Record;
import unnamed.ResetFlagRunnable;
import unnamed.SerialKeyChecker;
import unnamed.SerialKeyConfirmListener;
import unnamed.TakePictureCompleteThread;
import unnamed.ToastHandler;
import unnamed.TrialTimer;
import unnamed.UsbReceiver;

/**
 * Holds the UI state of one screen, while all camera work goes through the static camera field, so
 * the engine is shared with any other code that reads MainActivity.camera.
 */
public class MainActivity extends Activity {
    /**
     * Public so that code outside this class can reach the picture-completion thread; it is
     * replaced on every successful shot.
     */
    public TakePictureCompleteThread captureThread;
    private ImageView cameraBackgroundImageView;
    /**
     * Set in onCreate and cleared to null in onDestroy after dispose; onActivityResult checks it
     * for null before forwarding results.
     */
    public BillingHelper billingHelper;
    private Button resetLogButton;
    private ImageView previewImageView;
    private LinearLayout rotationLayout;
    static final String REGULAR_PREF_NAME = "smarteye_regular";
    private Button viewLogButton;
    private RelativeLayout previewLayout;
    private ImageView rotationImageView, rotation1ImageView, rotation2ImageView, rotation3ImageView, rotation4ImageView, rotation5ImageView;
    private ImageView menuImageView;
    /**
     * Runnable and handler for the double-press exit; both are created in initRunnables, which
     * onCreate calls before the first back press can arrive.
     */
    Runnable backPressRunnable;
    Handler handler;
    private static final int REQUEST_CODE = 1;
    /**
     * Static so that other classes can write debug text without holding an activity reference; it
     * is hidden in onCreate unless CameraFi.DEBUG is set.
     */
    public static TextView debugView;
    /**
     * One engine instance for the whole process, created when the class loads and configured in
     * onCreate; destroy is called on it in onDestroy.
     */
    public static CameraFi camera = new CameraFi();
    /**
     * Points to the most recent activity after onCreate and is used as the Toast context in
     * showCustomToast.
     */
    public static Activity instance = null;
    private ImageView cameraImageView;
    private ImageView shotImageView;
    static final int REQUEST_CODE_PURCHASE = 10001;
    /**
     * Device-monitor thread; it is stopped cooperatively through stopThread, and startVaultThread
     * makes sure only one exists at a time.
     */
    public DeviceMonitorThread vaultThread;
    /**
     * Seconds of trial already used; startTrialTimer subtracts it from trialSeconds, and onDestroy
     * resets it to 0 when a trial timer existed.
     */
    private static int trialElapsed = 0;
    /**
     * Preview transform pushed to the engine with setRotation and setScale; startRecording and
     * video-mode updateUi reset it to 0 degrees and 1.0 by 1.0.
     */
    private static float rotation = 0.0f, scaleX = 1.0f, scaleY = 1.0f;
    private ImageView selectCameraImageView;
    private RelativeLayout audioLayout, builtInMicrophoneLayout;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * 0 selects picture mode, where the shutter takes a still; any other value selects video mode,
     * where the shutter starts or stops recording.
     */
    private static int captureMode = 0;
    /**
     * inputVolume starts at 50; frameRate keeps the int default of 0 until another class assigns
     * it.
     */
    public static int inputVolume = 50, frameRate;
    private TextView trialVersionText1, recordingTimeText;
    /**
     * True between the first back press and either the second press or a call to
     * setExitPending(false).
     */
    private static boolean exitPending = false;
    private RelativeLayout container;
    private ImageView focusImageView, captureModeImageView;
    private ImageView focus2ImageView;
    /**
     * Receives what==1 messages carrying a String from showStatus and updateVersionStatus; it is
     * built when the class loads.
     */
    private static Handler messageHandler = new ToastHandler();
    private Toast toast;

    /**
     * These static getters give helper classes the activity's private views; each one returns null
     * if it is called before onCreate has found that view.
     */
    public static ImageView getShotImageView(final MainActivity activity) {
        return activity.shotImageView;
    }

    public static ImageView getFocus2ImageView(final MainActivity activity) {
        return activity.focus2ImageView;
    }

    public static Button getViewLogButton(final MainActivity activity) {
        return activity.viewLogButton;
    }

    public static Button getResetLogButton(final MainActivity activity) {
        return activity.resetLogButton;
    }

    public static ImageView getCameraImageView(final MainActivity activity) {
        return activity.cameraImageView;
    }

    public static ImageView getCameraBackgroundImageView(final MainActivity activity) {
        return activity.cameraBackgroundImageView;
    }

    public static ImageView getRotationImageView(final MainActivity activity) {
        return activity.rotationImageView;
    }

    public static LinearLayout getRotationLayout(final MainActivity activity) {
        return activity.rotationLayout;
    }

    public static TextView getTrialVersionText2(final MainActivity activity) {
        return activity.trialVersionText2;
    }

    public static TextView getRecordingTimeText(final MainActivity activity) {
        return activity.recordingTimeText;
    }

    /**
     * Length of the trial countdown in seconds, combined with trialElapsed in startTrialTimer.
     */
    private final int trialSeconds = 60;
    /**
     * Stops startTrialTimer from creating a second countdown; onDestroy clears it through
     * setTrialTimerStarted when a trial timer existed.
     */
    private boolean trialTimerStarted = false;
    private ImageView purchaseImageView;
    /**
     * Both timers stay null until first started; recordingTimer is created only after a successful
     * startRecording, and stopRecording only cancels it after isRecording was true.
     */
    private CountDownTimer trialTimer = null, recordingTimer = null;
    private TextView trialVersionText2;
    private boolean isRecording = false;
    /**
     * isFullVersion or isRegular decides in updateVersionStatus whether the purchase and trial UI
     * is shown; isRegular comes from checkLicense.
     */
    public boolean enabled = true, isFullVersion = false, isRegular = false;
    boolean isRegistered = false;
    /**
     * Cooperative stop flag for vaultThread, read through isStopThread; it is set to false before
     * a thread starts and to true when one is stopped.
     */
    private boolean stopThread = false;

    public static void setTrialElapsed(final int trialElapsed) {
        MainActivity.trialElapsed = trialElapsed;
    }

    public static int getTrialElapsed() {
        return MainActivity.trialElapsed;
    }

    /**
     * Static setters and getters with an activity argument let code outside the class change
     * per-instance flags without reaching the private fields directly.
     */
    public static void setTrialTimerStarted(final MainActivity activity, final boolean trialTimerStarted) {
        activity.trialTimerStarted = trialTimerStarted;
    }

    public static void setRotation(final float rotation) {
        MainActivity.rotation = rotation;
    }

    public static float getRotation() {
        return MainActivity.rotation;
    }

    public static void setScaleX(final float scaleX) {
        MainActivity.scaleX = scaleX;
    }

    public static float getScaleX() {
        return MainActivity.scaleX;
    }

    public static void setScaleY(final float scaleY) {
        MainActivity.scaleY = scaleY;
    }

    public static float getScaleY() {
        return MainActivity.scaleY;
    }

    public static void setCaptureMode(final int captureMode) {
        MainActivity.captureMode = captureMode;
    }

    public static int getCaptureMode() {
        return MainActivity.captureMode;
    }

    /**
     * Writing true here asks the monitor thread to finish; stopVaultThread does this itself and
     * then waits for the thread to end.
     */
    public static void setStopThread(final MainActivity activity, final boolean stopThread) {
        activity.stopThread = stopThread;
    }

    public static boolean isStopThread(final MainActivity activity) {
        return activity.stopThread;
    }

    public static boolean isRecording(MainActivity activity) {
        return activity.isRecording;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView must run before any findViewById call below, or every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Published early so that listeners and handlers triggered during the rest of setup can
        // already use it.
        MainActivity.instance = this;

        captureModeImageView = (ImageView) this.findViewById(R.id.imageViewCaptureMode);
        // The same buttonClickListener is attached to every control, so it must tell clicks apart
        // by the view it receives; it is a field initializer, so it already exists here.
        captureModeImageView.setOnClickListener(this.buttonClickListener);
        this.shotImageView = (ImageView) this.findViewById(R.id.imageViewShot);
        this.shotImageView.setOnClickListener(this.buttonClickListener);

        focusImageView = (ImageView) this.findViewById(R.id.imageViewFocus);
        focus2ImageView = (ImageView) this.findViewById(R.id.imageViewFocus2);
        // The second focus indicator starts hidden; other code reaches it through
        // getFocus2ImageView.
        focus2ImageView.setVisibility(View.INVISIBLE);
        focusImageView.setOnClickListener(this.buttonClickListener);
        this.previewImageView = (ImageView) this.findViewById(R.id.imageViewPreView);
        this.previewImageView.setOnClickListener(this.buttonClickListener);
        this.previewLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutPreView);
        this.menuImageView = (ImageView) this.findViewById(R.id.imageViewMenu);
        this.menuImageView.setOnClickListener(this.buttonClickListener);
        this.rotationImageView = (ImageView) this.findViewById(R.id.imageViewRotation);
        this.rotationImageView.setOnClickListener(this.buttonClickListener);
        this.rotation1ImageView = (ImageView) this.findViewById(R.id.imageViewRotation1);
        this.rotation1ImageView.setOnClickListener(this.buttonClickListener);
        this.rotation2ImageView = (ImageView) this.findViewById(R.id.imageViewRotation2);
        this.rotation2ImageView.setOnClickListener(this.buttonClickListener);
        this.rotation3ImageView = (ImageView) this.findViewById(R.id.imageViewRotation3);
        this.rotation3ImageView.setOnClickListener(this.buttonClickListener);
        this.rotation4ImageView = (ImageView) this.findViewById(R.id.imageViewRotation4);
        this.rotation4ImageView.setOnClickListener(this.buttonClickListener);
        this.rotation5ImageView = (ImageView) this.findViewById(R.id.imageViewRotation5);
        this.rotation5ImageView.setOnClickListener(this.buttonClickListener);
        this.rotationLayout = (LinearLayout) this.findViewById(R.id.linearLayoutRotation);
        // The rotation choice panel starts hidden and is hidden again whenever video mode is
        // shown.
        this.rotationLayout.setVisibility(View.INVISIBLE);
        this.cameraImageView = (ImageView) this.findViewById(R.id.imageViewCamera);
        this.cameraBackgroundImageView = (ImageView) this.findViewById(R.id.imageViewCamera_Background);
        this.viewLogButton = (Button) this.findViewById(R.id.buttonViewLog);
        this.viewLogButton.setOnClickListener(this.buttonClickListener);
        this.resetLogButton = (Button) this.findViewById(R.id.buttonResetLog);
        this.resetLogButton.setOnClickListener(this.buttonClickListener);

        this.selectCameraImageView = (ImageView) this.findViewById(R.id.imageViewSelectCamera);
        this.selectCameraImageView.setOnClickListener(this.buttonClickListener);
        this.trialVersionText1 = (TextView) this.findViewById(R.id.textViewTrialVersion1);
        this.trialVersionText2 = (TextView) this.findViewById(R.id.textViewTrialVersion2);
        this.recordingTimeText = (TextView) this.findViewById(R.id.textViewRecordingTime);
        this.audioLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutAudio);
        this.builtInMicrophoneLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutBuiltInMicrophone);

        // will attach to usb camera
        final UVCCameraTextureView UVCCameraTextureView1 = (UVCCameraTextureView) this.findViewById(R.id.UVCCameraTextureView1);
        // The texture view and the surrounding container share one touch listener, so touches on
        // either reach the same handler.
        UVCCameraTextureView1.setOnTouchListener(this.touchListener);

        this.container = (RelativeLayout) this.findViewById(R.id.container);
        this.container.setOnTouchListener(this.touchListener);

        debugView = (TextView) findViewById(R.id.textViewDebug);

        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on; the lock is only created here and is
        // acquired in onResume.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeAlways");

        // Outside debug builds the debug text and both log buttons are hidden but still receive
        // clicks if they are made visible.
        if (!CameraFi.DEBUG) {
            debugView.setVisibility(View.INVISIBLE);
            viewLogButton.setVisibility(View.INVISIBLE);
            resetLogButton.setVisibility(View.INVISIBLE);
        }

        // Application-specific custom configuration
        final String applicationName = "SmartEye";
        final String videoDirectory = "SmartEYE/SmartEye_Video";
        final ArrayList<String> configurationList = new ArrayList<>();
        // In debug builds the engine receives null instead of the list; otherwise it receives the
        // empty configurationList built just above.
        final ArrayList<String> passList = CameraFi.DEBUG ? null : configurationList;

        // The engine must be created before the loadShutter and loadAudio calls, which hand it the
        // views and sound it drives; the remaining arguments are passed through unchanged.
        MainActivity.camera.create(this, UVCCameraTextureView1, true, applicationName, videoDirectory,
                "9D8B155279DB72608B2F870F4681A979A3FD649CF8313FE90CA2BAB0DE73A2523F17E03001C9CCAEE6A31D3E4E7EAF9E80C7303E99BA3E45705ABEAECFDDA5BD6E2863332468B47A9C9677BE337A4DAB2796C51800625AF1A697DCDB05997C14C8B0E4AC16630BF81E405B94A0AB72667AA705E79D3F1445C76AD8703F52D8EB6A909982851B5C50950C869077745261828BB971D1DA68507CA792253359BA9A52935B401C0CEAFECBD0081EF7907057A7EBAD90C6A24A9ECB64D7FE5A9E344BEF02EB43D7E28E99428C977A978F9467D05130173D65F5E59447E0ACD6687CD7F74B108BE0E792E5F18CFE2ABA812CC515837783C2CEDA73FF1208CC293CE4675994034F4629500C116D4705A91BABD54D2D005A857944AD62C1640D80D9B94CED6C48AB2ED3E740AD50570085B73CE623B05418CEA3670098ED6D03C51F1E07BF0F15A1D6EF99A1E9517B842562E0F68E842D4EFF83DECB8097D635764F6B5A617A4BD8357BED4453A3C8AC6F70C91647CB7DE7C10C553A1ABB6505C3D89DC3572879679B7141DC6674C4C55784B6CBF346DD2072CD2BBB8BB116B9769014FED48A13BB837D028162F2827E3B5902852D25180CEDFD9B5596DC5211196C217D7363F7311C6451B4387A5F61E32CA2564988D34F06D8C772410FDE4F667B3F8AFA42D025425B8EF45F1109FA6B80304FCC10A0816A75F7A3A210474EDF4DFF263C8A1256EB3D6A9A995AF8863B15DA613A45F3DD10059EF529728A38A3CA46030FCB21232029C38EB9C4901AE16A04C93C8D3946E34253D94005397F8FF42BF21FBFA11890FCA584A8C9028B0DE5B8A63C554830A7B510B7359BDBBA4C38CEF8A66A8E59C73F4C38F7329CC920CB6D0BD50C34682B5B175EE143B9E3FA130352",
                passList, 11, true);
        MainActivity.camera.loadShutterSound(R.raw.camera_click);
        MainActivity.camera.loadShutterImageView(this.shotImageView);
        MainActivity.camera.loadAudioRelativeLayout(this.audioLayout);
        MainActivity.camera.loadBuiltInMicrophoneRelativeLayout(this.builtInMicrophoneLayout);

        // Must run before the first back press, since onBackPressed posts backPressRunnable on
        // handler; Handler() binds to this UI thread's looper.
        initRunnables(); // used to double tap exit
        // Applies the current static captureMode, which may be left over from an earlier activity,
        // to the newly found views.
        this.updateUi();

        // Stops any existing monitor thread, then starts a new DeviceMonitorThread with stopThread
        // cleared.
        this.startVaultThread();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered here and unregistered first thing in onDestroy, so the receiver lives exactly
        // as long as this activity.
        this.registerReceiver(this.usbReceiver, intentFilter);
        // Runs before the billing helper is created, so isRegular is already set when the billing
        // callbacks arrive.
        checkLicense();

        this.purchaseImageView = (ImageView) this.findViewById(R.id.imageViewPurchase);
        this.purchaseImageView.setOnClickListener(this.buttonClickListener);

        DebugTrace.logMessage(DebugTrace.getMethodName(), "Creating IAB helper.");
        this.billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        this.billingHelper.enableDebugLogging(true);
        DebugTrace.logMessage(DebugTrace.getMethodName(), "Starting IAB setup.");

        // Setup results come back through the BillingSetupListener built from this activity, not
        // through a return value.
        this.billingHelper.startSetup(new BillingSetupListener(this));

        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /**
     * Reads the stored licence Record and trusts its enabled flag only when the stored name is one
     * of the device's registered email accounts; in every other case isRegular is false.
     */
    private void checkLicense() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        Record record = new Record();
        SerialKeyChecker.loadRecord(this, record);

        if (EmailAccounts.isRegisteredEmail(this, record.name)) {
            this.isRegular = record.enabled;
            // The checker receives the stored key and name; its result is not kept here, so any
            // effect it has goes through the activity it is given.
            new SerialKeyChecker(this, record.key, record.name, null, false);
        } else {
            this.isRegular = false;
        }

        // the serial key itself is not written to the log
        DebugTrace.logMessage(DebugTrace.getMethodName(), "serialkey : %s, email : %s, mIsRegular2 : " + this.isRegular, "****", record.name);
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the release loop in onStop; wake locks are reference-counted by default, so
        // every acquire here needs its own release.
        this.wakeLock.acquire();
        // Resuming always ends any recording still marked as running, so the shutter shows the
        // idle state; stopRecording does nothing when not recording.
        this.stopRecording();
        this.updateUi();
    }

    @Override
    protected void onStop() {
        this.stopRecording();
        // Releases repeatedly until the lock is no longer held, which undoes every acquire from
        // earlier resumes, sleeping 100 ms between releases.
        while (true) {
            if (this.wakeLock.isHeld()) {
                DebugTrace.logMessage(DebugTrace.getMethodName(), "mWakeLock.isHeld() == true");
                this.wakeLock.release();
                try {
                    Thread.sleep(100);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else
                break;
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume-key function 1 makes either volume key act as the shutter, 2 swallows the
                // key, and any other value falls through to the default volume handling.
                switch (MainActivity.camera.getVolumeKeyFunction()) {
                    case 1:
                        if (this.shotImageView.isEnabled()) {
                            // In picture mode a capture thread starts only when takePicture
                            // returns true; in video mode the same key toggles recording, and the
                            // UI is refreshed afterwards.
                            if (MainActivity.captureMode == 0) {
                                if (camera.takePicture())
                                    this.startCaptureThread();
                            } else {
                                if (!this.isRecording) {
                                    this.startRecording();
                                } else {
                                    this.stopRecording();
                                }

                                this.updateUi();
                            }
                        }
                        return true;
                    // Returning true consumes the key, so the system volume does not change.
                    case 2: {
                        return true;
                    }
                }
                // Reached only for a volume key with an unhandled function value, which then falls
                // through to the superclass.
                break;
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());

        return super.onKeyDown(keyCode, event);
    }

    public static void setExitPending(final boolean exitPending) {
        MainActivity.exitPending = exitPending;
    }

    @Override
    public void onBackPressed() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        // The first press shows the exit toast and posts backPressRunnable after 2000 ms; a second
        // press while exitPending is still true exits.
        if (!MainActivity.exitPending) {
            showCustomToast();
            handler.postDelayed(backPressRunnable, 2000);
            MainActivity.exitPending = true;
        } else {
            handler.removeCallbacks(backPressRunnable);
            MainActivity.exitPending = false;
            // Safe to cancel here because this branch runs only after the first-press branch has
            // created the toast.
            cancelToast();
            // The wake lock is released before the superclass finishes the activity; onStop then
            // finds it not held, or releases any remaining references.
            this.wakeLock.release();
            super.onBackPressed();
            DebugTrace.exitMethod(DebugTrace.getMethodName());
        }
    }

    /**
     * Inflates custom_toast fresh on every call and keeps the newest Toast in the toast field so
     * cancelToast can dismiss it.
     */
    public void showCustomToast() {
        final LayoutInflater inflater = getLayoutInflater();
        View layout = null;
        layout = inflater.inflate(R.layout.custom_toast, null);
        toast = new Toast(MainActivity.instance);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Requires an earlier showCustomToast call; before that, toast is null.
     */
    public void cancelToast() {
        toast.cancel();
    }

    public void initRunnables() {
        backPressRunnable = new ResetFlagRunnable(this);
        handler = new Handler();
    }

    /**
     * Order matters: the receiver is unregistered first so that USB broadcasts stop arriving,
     * recording stops before the engine is destroyed, and the monitor thread is stopped before
     * billing and the timers.
     */
    @Override
    public void onDestroy() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        this.unregisterReceiver(MainActivity.this.usbReceiver);
        this.stopRecording();
        this.updateUi();
        MainActivity.camera.destroy();
        // Blocks the UI thread until the monitor thread has ended.
        this.stopVaultThread();
        super.onDestroy();
        DebugTrace.logMessage(DebugTrace.getMethodName(), "Destroying helper.");
        if (this.billingHelper != null) {
            this.billingHelper.dispose();
            this.billingHelper = null;
        }
        // The trial progress is reset only when a countdown existed, so the next activity starts a
        // fresh trial.
        if (this.trialTimer != null) {
            this.trialTimer.cancel();
            MainActivity.setTrialElapsed(0);
            MainActivity.setTrialTimerStarted(this, false);
        }

        if (this.recordingTimer != null) {
            this.recordingTimer.cancel();
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /**
     * Every message is logged; only when mode is positive is it also sent to the toast handler as
     * what==1, and the engine's USB status is set to true.
     */
    public static void showStatus(final String msg, final int mode) {
        if (mode > 0) {
            final Message message = new Message();
            message.what = 1;
            message.obj = msg;
            messageHandler.sendMessage(message);
            MainActivity.camera.setUSBStatus(true);
        }

        DebugTrace.logFormatted(DebugTrace.getMethodName(), 1, msg);
    }

    /**
     * Fills fixed-size arrays with device info and audio sample rates from the engine and passes
     * both as int-array extras to MenuActivity.
     */
    public void openMenuActivity() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        final int[] uvcDevInfo = new int[1021];
        final int[] audioSamplerateList = new int[32];

        MainActivity.camera.getUVCDevInfo(uvcDevInfo);
        MainActivity.camera.getAudioSamplerateList(audioSamplerateList);

        final Intent intent = new Intent(MainActivity.this, MenuActivity.class);
        intent.putExtra("devinfo", uvcDevInfo);
        intent.putExtra("audioSamplerateList", audioSamplerateList);
        MainActivity.this.startActivity(intent);

        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /**
     * Each call creates and starts a new TakePictureCompleteThread and overwrites captureThread,
     * even if an older one is still running.
     */
    public void startCaptureThread() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        this.captureThread = new TakePictureCompleteThread(this);
        this.captureThread.start();
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    public void startVaultThread() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        // Stops and waits for any earlier thread first, so at most one monitor thread runs;
        // stopThread is cleared only after that wait.
        if (this.vaultThread != null)
            this.stopVaultThread();
        this.stopThread = false;
        this.vaultThread = new DeviceMonitorThread(this);
        this.vaultThread.start();
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /**
     * Requires vaultThread to be non-null; it sets the stop flag, then polls isAlive every 100 ms,
     * so it returns only after the thread's run method has exited.
     */
    public void stopVaultThread() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        this.stopThread = true;
        while (this.vaultThread.isAlive()) {
            try {
                DebugTrace.logMessage(DebugTrace.getMethodName(), "wait valutThread end");
                Thread.sleep(100);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared so that a later startVaultThread skips the stop step.
        this.vaultThread = null;
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    public static void callStartRecording(final MainActivity activity) {
        activity.startRecording();
    }

    /**
     * Does nothing while already recording; otherwise engine result 0 means success, and any other
     * value shows a dialog instead of changing state.
     */
    private void startRecording() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        if (!this.isRecording) {
            final int result = MainActivity.camera.startRecording();
            if (result == 0) {
                this.isRecording = true;
                // The preview transform is reset to identity and sent to the engine before the
                // recording indicator appears, so the recorded view is not rotated or scaled.
                MainActivity.rotation = 0.0f;
                MainActivity.scaleX = MainActivity.scaleY = 1.0f;
                MainActivity.camera.setRotation(MainActivity.rotation);
                MainActivity.camera.setScale(MainActivity.scaleX, MainActivity.scaleY);

                if (CameraFi.mShowToastMessage) {
                    Toast.makeText(this, R.string.recording_started, Toast.LENGTH_SHORT).show();
                }
                recordingTimeText.setVisibility(View.VISIBLE);
                startRecordingTimer();
            } else {
                String errorName = null;
                // -52 gets its own settings message; every other failure shows the generic text
                // together with the name returned by getErrorName, for example -3 gives
                // CAMERAFI_ERR_MEMALOC.
                if (result == -52) {
                    errorName = getString(R.string.setting_of_the_recording);
                } else {
                    errorName = String.format("%s\nerror code : %s", getString(R.string.fail_recording), getErrorName(result));
                }
                new AlertDialog.Builder(this).setMessage(errorName).setPositiveButton(android.R.string.ok, null).show();
            }
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /**
     * Maps the engine's negative result codes to fixed names; any code not listed falls to the
     * default, where -7 becomes CAMERAFI_ERR_UNKNOWN(-7).
     */
    private String getErrorName(int result) {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        String errorName;
        switch (result) {
            case -3:
                errorName = "CAMERAFI_ERR_MEMALOC";
                break;
            case -4:
                errorName = "CAMERAFI_ERR_NOTRUNNING";
                break;
            case -5:
                errorName = "CAMERAFI_ERR_CALLBACK";
                break;
            case -51:
                errorName = "CAMERAFI_ERR_ENCPROFILE";
                break;
            case -52:
                errorName = "CAMERAFI_ERR_INITENCODER";
                break;
            case -55:
                errorName = "CAMERAFI_ERR_NOEXISTINTRO";
                break;
            default:
                errorName = String.format("CAMERAFI_ERR_UNKNOWN(%s)", String.valueOf(result));
                break;
        }

        DebugTrace.exitMethod(DebugTrace.getMethodName());

        return errorName;
    }

    public static void callStopRecording(final MainActivity activity) {
        activity.stopRecording();
    }

    /**
     * Safe to call repeatedly: everything after the isRecording check runs only once per
     * recording, which lets onResume, onStop and onDestroy all call it.
     */
    private void stopRecording() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        DebugTrace.logMessage(DebugTrace.getMethodName(), "mIsRecording : " + this.isRecording);
        if (this.isRecording) {
            this.isRecording = false;
            MainActivity.camera.stopRecording();
            if (CameraFi.mShowToastMessage) {
                Toast.makeText(this, R.string.recording_stopped, Toast.LENGTH_SHORT).show();
            }
            recordingTimeText.setVisibility(View.INVISIBLE);
            recordingTimeText.setText("00:00:00");

            // The timer was started in startRecording when isRecording became true, which is the
            // same condition that guards this call.
            recordingTimer.cancel();
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    public static void callUpdateUi(final MainActivity activity) {
        activity.updateUi();
    }

    /**
     * Redraws the shutter, mode and rotation controls from captureMode and isRecording; in video
     * mode it also forces the preview transform back to identity every time it runs.
     */
    private void updateUi() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        // Picture mode shows the video-mode icon as the switch target, the still-shot icon, and
        // the rotation button.
        if (MainActivity.captureMode == 0) {
            this.captureModeImageView.setImageResource(R.drawable.c_mode_video);
            this.shotImageView.setImageResource(R.drawable.c_shot);
            this.rotationImageView.setVisibility(ImageView.VISIBLE);
        } else {
            this.captureModeImageView.setImageResource(R.drawable.c_mode_camera);
            if (!isRecording) {
                this.shotImageView.setImageResource(R.drawable.c_record);
                this.captureModeImageView.setVisibility(View.VISIBLE);
                this.rotationImageView.setVisibility(View.VISIBLE);
                this.menuImageView.setVisibility(View.VISIBLE);
                this.previewLayout.setVisibility(View.VISIBLE);
            } else {
                this.shotImageView.setImageResource(R.drawable.c_recording);
                this.captureModeImageView.setVisibility(View.INVISIBLE);
                this.rotationImageView.setVisibility(View.INVISIBLE);
                this.menuImageView.setVisibility(View.INVISIBLE);
                this.previewLayout.setVisibility(View.INVISIBLE);
                this.rotationLayout.setVisibility(View.INVISIBLE);
                this.rotationImageView.setBackgroundResource(0);
            }
            // Whether or not a recording is running, video mode always ends with the rotation
            // button and its panel hidden and the button background cleared.
            this.rotationImageView.setVisibility(View.INVISIBLE);
            this.rotationImageView.setBackgroundResource(0);
            this.rotationLayout.setVisibility(View.INVISIBLE);

            MainActivity.rotation = 0.0f;
            MainActivity.scaleX = MainActivity.scaleY = 1.0f;
            MainActivity.camera.setRotation(MainActivity.rotation);
            MainActivity.camera.setScale(MainActivity.scaleX, MainActivity.scaleY);
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    public static void callSendDefaultControl(final MainActivity activity) {
        activity.sendDefaultControl();
    }

    /**
     * Sends a fixed eight-value message through the engine's extension channel and only logs the
     * returned status.
     */
    private void sendDefaultControl() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        final int[] commands = new int[8];
        commands[0] = 0x21;
        commands[1] = 0x01;
        commands[2] = 0x0d00;
        commands[3] = 0x0500;
        commands[4] = 0x00;
        commands[5] = 0x00;
        commands[6] = 0x00;
        commands[7] = 0x25;

        final int ret = MainActivity.camera.sendExtensionMsg(commands, 4);

        DebugTrace.logMessage(DebugTrace.getMethodName(), "ret:%d", ret);

        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    public static void callSendCameraControl(final MainActivity activity, final int control,
                                             final int direction) {
        activity.sendCameraControl(control, direction);
    }

    /**
     * Builds the same extension message as sendDefaultControl, but with the control and direction
     * values and a different last value.
     */
    private void sendCameraControl(final int control, final int direction) {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        // control and direction are packed across bytes 4..6 of the extension message
        final int[] commands = new int[8];
        commands[0] = 0x21;
        commands[1] = 0x01;
        commands[2] = 0x0d00;
        commands[3] = 0x0500;
        // Worked example: control 0x123 and direction 0x456 give commands[4]=0x56,
        // commands[5]=(0x3<<4)+0x4=0x34 and commands[6]=0x12.
        commands[4] = 0x00ff & direction;
        // The direction's high bits are added without a mask, so the sum stays within one nibble
        // only when direction is below 0x1000.
        commands[5] = ((0x000f & control) << 4) + (direction >> 8);
        commands[6] = control >> 4;
        commands[7] = 0x27;

        final int ret = MainActivity.camera.sendExtensionMsg(commands, 4);

        DebugTrace.logMessage(DebugTrace.getMethodName(), "ret:%d", ret);

        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /**
     * Writes data into the app-private file named fileName, replacing any earlier content;
     * failures are printed and not reported to the caller.
     */
    public void saveToFile(final String fileName, final byte[] data) {

        try (final FileOutputStream out = this.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data);
            if (out != null) {
                out.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole file as a byte array, or null when the file is empty, missing or cannot be
     * read.
     */
    public byte[] readFromFile(final String fileName) {
        byte[] data = null;
        int size = 0;

        try (FileInputStream fis = this.openFileInput(fileName)) {
            // available() sets the buffer size, and a single read call fills it.
            size = fis.available();
            if (size > 0) {
                data = new byte[size];
                fis.read(data);
            } else {
                data = null;
            }
            if (fis != null) {
                fis.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void callShowPurchaseDialog(final MainActivity activity) {
        activity.showPurchaseDialog();
    }

    /**
     * The dialog is shown before its list gets an adapter; the list view lives inside the dialog
     * body, so items added afterwards still appear.
     */
    private void showPurchaseDialog() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        final LinearLayout body = (LinearLayout) View.inflate(this, R.layout.upgrade_application, null);
        final ListView instructionList = (ListView) body.findViewById(R.id.listViewUpgradeApplication);

        new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setMessage(R.string.alert_purchase_app)
                .setView(body)
                .setPositiveButton(android.R.string.yes, new PurchaseChoiceListener(this, instructionList))
                .setNegativeButton(android.R.string.no, null)
                .show();

        // Two purchase options are shown as a single-choice list, and the first is checked by
        // default below.
        final ArrayList<String> purchaseList = new ArrayList<>();
        purchaseList.add(this.getString(R.string.purchase_0));
        purchaseList.add(this.getString(R.string.purchase_1));

        final ArrayAdapter<String> arrayAdapter
                = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_single_choice,
                purchaseList);

        instructionList.setAdapter(arrayAdapter);
        // The item listener and the positive-button listener both receive the same list view, so
        // they share its checked state.
        instructionList.setOnItemClickListener(new DeviceItemClickListener(this, instructionList));
        instructionList.setItemChecked(0, true);

        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    public static void callShowSerialDialog(final MainActivity activity) {
        activity.showSerialKeyDialog();
    }

    /**
     * Shows a dialog with cancel and confirm buttons wired to helper listeners; the confirm
     * listener gets the body, the email spinner and the dialog so it can read the inputs and close
     * it.
     */
    private void showSerialKeyDialog() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        final LinearLayout body = (LinearLayout) View.inflate(this, R.layout.serial_key, null);
        final AlertDialog serialDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.purchase)
                .setView(body)
                .show();

        final Button cancel = (Button) body.findViewById(R.id.buttonCancel);
        final Button confirmButton = (Button) body.findViewById(R.id.buttonAuthenticate);

        cancel.setOnClickListener(new DismissClickListener(this, serialDialog));

        final Spinner emailSpinner = (Spinner) body.findViewById(R.id.spinnerEmail);
        // The spinner offers the account list from EmailAccounts, matching the check in
        // checkLicense, and selects its first entry.
        final String[] emailArray = EmailAccounts.getEmailArray(this);
        final ArrayAdapter<String> spinnerArrayAdapter
                = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                emailArray
        );

        emailSpinner.setAdapter(spinnerArrayAdapter);
        emailSpinner.setSelection(0);
        spinnerArrayAdapter.notifyDataSetChanged();

        confirmButton.setOnClickListener(new SerialKeyConfirmListener(this, body, emailSpinner, serialDialog));

        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so these listeners
     * already exist when onCreate registers and attaches them.
     */
    private BroadcastReceiver usbReceiver = new UsbReceiver(this);

    private final View.OnClickListener buttonClickListener = new MainButtonListener(this);
    private final View.OnTouchListener touchListener = new FocusTouchListener(this);

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Pass on the activity result to the helper for handling
        DebugTrace.logMessage(DebugTrace.getMethodName(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Results go to the superclass only when the helper exists and declines them; with no
        // helper nothing is forwarded.
        if (this.billingHelper != null) {
            if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper, so handle it here
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                DebugTrace.logMessage(DebugTrace.getMethodName(), "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Public billing callbacks built from this activity at construction, for use by the billing
     * code.
     */
    public QueryInventoryListener shutterEventHandler = new InventoryQueryListener(this);

    public CameraEventListener cameraEventHandler = new PurchaseFinishedListener(this);

    /**
     * Accepts every purchase, because the argument is never read.
     */
    public boolean isPurchaseValid(final BillingPurchase info) {
        return true;
    }

    /**
     * Chooses between the paid and trial UI from isFullVersion or isRegular, then posts a version
     * toast through messageHandler as a what==1 message.
     */
    public void updateVersionStatus() {
        String toastString;
        Message msg = new Message();
        msg.what = 1;

        if (this.isFullVersion || this.isRegular) {
            this.purchaseImageView.setVisibility(View.INVISIBLE);
            this.trialVersionText1.setVisibility(View.INVISIBLE);
            this.trialVersionText2.setVisibility(View.INVISIBLE);

            final UVCCameraTextureView UVCCameraTextureView1 = (UVCCameraTextureView) this.findViewById(R.id.UVCCameraTextureView1);
            UVCCameraTextureView1.setVisibility(View.VISIBLE);

            // The shutter is enabled only when the engine reports at least one camera; the toast
            // text is the same either way.
            if (MainActivity.camera.getCameraCount() > 0) {
                this.shotImageView.setEnabled(true);
                toastString = "This is Regular Version!";
            } else {
                toastString = "This is Regular Version!";
            }
        } else {
            // The trial branch shows the purchase and trial views but never disables the shutter
            // itself.
            this.purchaseImageView.setVisibility(View.VISIBLE);
            this.trialVersionText1.setVisibility(View.VISIBLE);
            this.trialVersionText2.setVisibility(View.VISIBLE);
            toastString = "This is Trial Version!";
        }

        msg.obj = toastString;
        messageHandler.sendMessage(msg);
    }

    public void onBillingChanged(final boolean status) {
    }

    public void reportError(final String reportString) {
        DebugTrace.logMessage(DebugTrace.getMethodName(), "**** CameraFi for SmartEye Error: " + reportString);
        showAlert("Error: " + reportString);
    }

    public void showAlert(final String message) {
        final AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        DebugTrace.logMessage(DebugTrace.getMethodName(), "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Returns the Wi-Fi MAC string from WifiManager, or an empty string when it reports null.
     */
    public String getMacAddress2(final Context context) {
        final WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final String macAddress = wimanager.getConnectionInfo().getMacAddress();
        return (macAddress == null) ? "" : macAddress;
    }

    public static void callStartTrialTimer(final MainActivity activity) {
        activity.startTrialTimer();
    }

    /**
     * Starts the countdown only once per activity; with trialElapsed at 0 it runs (60 - 0 + 1) *
     * 1000 = 61000 ms, and with 20 it runs 41000 ms, ticking every 1000 ms.
     */
    private void startTrialTimer() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        if (!this.trialTimerStarted) {
            this.trialTimerStarted = true;
            int elapsed = (this.trialSeconds - MainActivity.trialElapsed + 1) * 1000;
            MainActivity.this.trialTimer = new TrialTimer(this, elapsed, 1000).start();
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /* 00:00:00 ~ 60:00:00 */
    private void startRecordingTimer() {
        long streamStarted = System.currentTimeMillis();
        // 216000000 ms is 60 h x 3600 s x 1000 ms, matching the 60:00:00 ceiling; the start time
        // is passed so that ticks can measure from the wall clock.
        this.recordingTimer = new ElapsedTimer(this, 216000000, 1000, streamStarted).start();
    }

    public static void callOpenMediaList(final MainActivity activity) {
        activity.openMediaList();
    }

    private void openMediaList() {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        // configure receives the engine's save location, both save directories and the microSD
        // directory before the list activity is started.
        MediaFileListActivity.configure(MainActivity.camera.getSaveLocation(), MainActivity.camera.getSaveDirectory(0),
                MainActivity.camera.getSaveDirectory(1), false, MainActivity.camera.getMicroSDCardDirectory());
        startActivity(new Intent(this, MediaFileListActivity.class));
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

}
