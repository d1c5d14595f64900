/*
 * Wraps a native UVC camera library for an Android activity. create copies and loads the bundled
 * native libraries once per process, checks the license and the bundled watermark images, then
 * connects a USB monitor and a surface listener to the given texture view. Preview, still capture
 * and recording all go through the current uvcCamera. startPreview builds that camera from the
 * connection block a helper sets, and stopPreview, ReleaseCamera or destroy tear it down. Shared
 * state lives in static fields (the singleton instance, the device catalog, the still transform
 * and the picture listener), so helper classes and native callbacks reach it through static
 * accessors, while user settings persist in the default shared preferences.
 */
package com.dradalia.camerafi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalia.usb.UVCCamera;
import com.dradalia.usb.UvcCameraRegistry;
import com.dradalia.usb.UsbCameraManager;
import com.dradalia.usb.CameraEventListener;
import com.dradalia.usb.CameraConnection;
import com.dradalia.widget.UVCCameraTextureView;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.Controller;
import unnamed.AudioCapturer;
import unnamed.ExternalCameraController;
import unnamed.HideViewHandler;
import unnamed.AspectRatioHandler;
import unnamed.UsbDeviceDialogHandler;
import unnamed.UsbMonitorListener;
import unnamed.TamperDialogListener;
import unnamed.PreviewStartTask;
import unnamed.UsbDeviceMonitorThread;
import unnamed.CameraSurfaceListener;
import unnamed.ResolutionPrefs;
import unnamed.SampleRatePrefs;
import unnamed.ResourceCopier;
import unnamed.EventListener;
import unnamed.SdCardPathFinder;
import unnamed.DeviceCatalog;
import unnamed.VideoFormatInfo;
import unnamed.License;
import unnamed.MediaScanner;
import unnamed.SyncState;
import unnamed.UsbDeviceList;

/**
 * @brief This class manages the library's main interface to the Java layer. This class embeds the TextureView of UVC Camera and controls a video capture pipeline through the library's Java layer.
 */
public class CameraFi{

	/**
	 * Keeps a dialog in a static field so other classes can reach it; destroy drops this reference
	 * but does not dismiss the dialog.
	 */
	public static void setAlertDialog(final  AlertDialog alertDialog){
		sAlertDialog = alertDialog;
	}
	public static AlertDialog getAlertDialog(){
		return sAlertDialog;
	}
	private static AlertDialog sAlertDialog;

	/**
	 * Returns the most recently constructed instance, because every constructor call overwrites
	 * it; getInstance returns the same field.
	 */
	public static CameraFi getInstanceStatic() {
		return sInstance;
	}
	private static CameraFi sInstance;

	/**
	 * Process-wide debug switch: create raises TextLog's level to 3 and enables native debug
	 * output, and several methods add extra toasts or richer camera names while it is set.
	 */
	public static  boolean DEBUG = false;

	/**
	 * Set by create from its showToastMessage argument; every toast this class shows is gated on
	 * it.
	 */
	public static boolean mShowToastMessage = false;

	/**
	 * When true, stopPreview also disables the shutter image view; otherwise the view stays
	 * enabled after a stop.
	 */
	public static boolean mIsExternal = false;

	/**
	 * Recording target that startRecording uses instead of a file path when recMode equals 32.
	 */
	public String RtmpUrl;

	/**
	 * Result of the watermark image check in create; while true, captureStill only reports failure
	 * and startRecording returns 3.
	 */
	private boolean tampered;

	/**
	 * Copied from create's argument and exposed through isUseBuiltInMic; the preview and recording
	 * paths read the shared preference from getUseBuiltInMicrophone instead.
	 */
	private boolean useBuiltInMic;
	
	// thread pool spec
	private static final int CORE_POOL_SIZE = 1;		// initial / minimum threads
	private static final int MAX_POOL_SIZE = 4;			// maximum threads
	private static final int KEEP_ALIVE_SECONDS = 10;	// time periods while keep the idle thread
    /**
     * Shared by all instances. Because the work queue is unbounded, the pool never grows past its
     * core size, so tasks such as PreviewStartTask run one at a time on a single worker;
     * waitForThreads polls its active count.
     */
    protected static final ThreadPoolExecutor libraryExecutor
    	= new ThreadPoolExecutor(
    			CORE_POOL_SIZE, MAX_POOL_SIZE,
    			KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
    			new LinkedBlockingQueue<Runnable>());

	/**
	 * Device index handed from create to the catalog each time parseVaultDeviceInfo parses device
	 * formats.
	 */
	private int deviceIndexParam;

	/**
	 * These are subdirectory names, not full paths: stills go under the chosen base directory plus
	 * photoSaveDir, and recordings under DCIM or the SD card directory plus videoSaveDir.
	 */
	private String photoSaveDir;
	private String videoSaveDir;

	/**
	 * Set by create by casting the given context, so create must receive an Activity or the cast
	 * throws; the preference helpers, the status bar lookup and the SD card lookup all read it.
	 */
	public static Activity activity = null;
    
    private static Context appContext;
    
    public static Context getContext() {
    	return appContext;
    }
    
    /**
     * Built in create only after the native libraries have loaded; getUSBMonitor, the device
     * lookups and the special-camera checks dereference it.
     */
    public static UsbCameraManager mUSBMonitor = null;
    
    private License licenseChecker;
    
    /**
     * Static registry of attached USB devices keyed by string; name lookups scan its map, and hub
     * and camera counts come from its monitor.
     */
    private static UsbDeviceList vaultDeviceRegistry = new UsbDeviceList();
    
    /**
     * Static catalog of the parsed formats and sample rates with their selected indices; layout,
     * bitrate, overlay sizing and native stills read its selected format.
     */
    private static DeviceCatalog vaultSettings = new DeviceCatalog();
    public static DeviceCatalog getVaultSettings() {
    	return vaultSettings;
    }
    
    /**
     * Process-wide flag so the native libraries are copied and loaded only once; it stays false
     * after a failed load, so the next create retries.
     */
    private static boolean libraryLoaded = false;

    /**
     * Full path built by the last startRecording; stopRecording hands it to the media scanner even
     * when the recording went to RtmpUrl.
     */
    private static String lastRecordingPath;
    
	private final String jarVersion = "09031";
	
	/**
	 * Current camera, null when none is open. startPreview replaces it, stopPreview, ReleaseCamera
	 * and setUVCCamera_null clear it, and most capture and control calls check it first.
	 */
	private UVCCamera uvcCamera = null;
	private UvcCameraRegistry cameraManager = null;
	private UVCCameraTextureView textureView = null;	
    private Surface previewSurface = null;
    private CameraSurfaceListener surfaceTextureListener = null;
	
	/**
	 * Shared with the USB monitor: its counter gates the preview start task and its paused flag
	 * blocks preview and capture while USB is unstable. destroy sets it to null, so create must
	 * run again before it is used.
	 */
	private SyncState vaultMonitor = null;

	/**
	 * Set by a helper through setControlBlock; startPreview reads its ids and file descriptor, so
	 * it must be set before startPreview or that call throws.
	 */
	private CameraConnection controlBlock = null;

	/**
	 * Frame size in pixels, set by a helper. Capture allocates four bytes per pixel from it, so
	 * 640x480 gives 307200 pixels and a 1228800 byte buffer; zero disables capture.
	 */
	private int resolution = 0;

	/**
	 * Started by startPreview before the preview task is queued; setExternalCameraController can
	 * replace it.
	 */
	private Controller externalCameraController = new ExternalCameraController(this);
	private Handler hideViewHandler = new HideViewHandler(this);
	/**
	 * Receives message 1 from postMessage.
	 */
	private Handler messageHandler = new AspectRatioHandler(this);
    
	public static CameraFi getInstance() {
		return sInstance;
	}
	
    /**
     * Each construction becomes the static instance that getInstance and getInstanceStatic return.
     */
    public CameraFi() {
		cameraManager = new UvcCameraRegistry();
		sInstance = this;
    }

    /**
     * These static accessors give helper classes and native callbacks access to one instance's
     * private state; they do no checks of their own.
     */
    public static License getLicenseChecker(CameraFi cameraFi) {
    	return cameraFi.licenseChecker;
    }

    public static UVCCamera getCamera(CameraFi cameraFi) {
    	return cameraFi.uvcCamera;
    }

    public static UvcCameraRegistry getCameraRegistry(CameraFi cameraFi) {
    	return cameraFi.cameraManager;
    }

    public static UVCCameraTextureView getTextureView(CameraFi cameraFi) {
    	return cameraFi.textureView;
    }

    public static void setPreviewSurface(CameraFi cameraFi, Surface surface) {
    	cameraFi.previewSurface = surface;
    }

    public static Surface getPreviewSurface(CameraFi cameraFi) {
    	return cameraFi.previewSurface;
    }

    public static SyncState getSyncState(CameraFi cameraFi) {
    	return cameraFi.vaultMonitor;
    }

    public static void setControlBlock(CameraFi cameraFi, CameraConnection controlBlock) {
    	cameraFi.controlBlock = controlBlock;
    }

    public static boolean isUseBuiltInMic(CameraFi cameraFi) {
    	return cameraFi.useBuiltInMic;
    }

    public static void setResolution(CameraFi cameraFi, int resolution) {
    	cameraFi.resolution = resolution;
    }

    public static boolean isTampered(CameraFi cameraFi) {
    	return cameraFi.tampered;
    }

    public static int getRecMode(CameraFi cameraFi) {
    	return cameraFi.recMode;
    }

    public static Controller getExternalCameraController(CameraFi cameraFi) {
    	return cameraFi.externalCameraController;
    }

    public static Handler getHideViewHandler(CameraFi cameraFi) {
    	return cameraFi.hideViewHandler;
    }

    public static void requestPostMessage(CameraFi cameraFi) {
    	cameraFi.postMessage();
    }

    public static void applyAudioSampleRate(CameraFi cameraFi) {
    	cameraFi.setAudioSampleRate();
    }

    public static String copyFallbackImage(CameraFi cameraFi) {
    	return cameraFi.getFallbackPath();
    }

    public static byte[] loadScaledBitmapBytes(CameraFi cameraFi, String path) {
    	return cameraFi.loadBitmapBytes720(path);
    }
	
    /**
     * @brief Create UVC Camera
     * @param context caller's context
     * @param uvcCameraTextureView UVCCameraTextureView that is included in the caller's layout
     * @param useBuiltInMic whether to use built-in microphone
     * @param photoPath directory to save photos
     * @param videoPath directory to save video
     * @param license license string handed to the license checker
     * @param arrayFilter A filter for camera searching. You can make a list of devices which is to be included in searching by setting a list variable here.
     * @param deviceIndex An index for lists provided
     * @param showToastMessage whether to show toast messages
     */
	public void create(Context context, UVCCameraTextureView uvcCameraTextureView, boolean useBuiltInMic, String photoPath, String videoPath, String license, List arrayFilter, int deviceIndex, boolean showToastMessage) {
		// The static context and activity are set first because TextLog, the failure toast and the
		// preference helpers all read them.
		CameraFi.appContext = context;
		CameraFi.activity = (Activity) CameraFi.appContext;
		deviceIndexParam = deviceIndex;
		this.useBuiltInMic = useBuiltInMic;
		this.photoSaveDir = photoPath;
		this.videoSaveDir = videoPath;
		mShowToastMessage = showToastMessage;
		// Logging is switched on by every call; DEBUG only raises the level.
		TextLog.init(CameraFi.appContext);
		TextLog.enabled = true;
		TextLog.outputEnabled = true;
		if(DEBUG){
			TextLog.logLevel = 3;
		}
		// Only the first successful call loads libraries; later calls go straight to the setup
		// below.
		if (!libraryLoaded) {
			try {
				// copy the bundled native libraries to the cache directory, then System.load them
				String cacheDir = context.getCacheDir().getAbsolutePath();
				String libusb = cacheDir + "/libusb.so";
				String libuvc = cacheDir + "/libuvc.so";
				String libVaultUVC = cacheDir + "/libVaultUVC.so";
				String libVaultLicense = cacheDir + "/libVaultLicense.so";
				String libOMX = cacheDir + "/libOMX.so";
				String libvuac = cacheDir + "/libvuac_camerafi.so";
				String mediaRecorder = cacheDir + "/MediaRecorder.so";
				String mediaDecoder = cacheDir + "/MediaDecoder.so";
				String libvlive = cacheDir + "/libvlive.so";
				
				// These four resources are the same at every API level, so they are copied before
				// the branch; each branch still loads them in its own sequence.
				ResourceCopier.copyResource("/native-lib/libusb.1",libusb);
				ResourceCopier.copyResource("/native-lib/libuvc.1",libuvc);
				ResourceCopier.copyResource("/native-lib/libvuac.1",libvuac);
				ResourceCopier.copyResource("/native-lib/libVaultLicense.1",libVaultLicense);
				// Below API 18 the OMX library and the .0 variants are used, API 18 to 20 use the
				// .1 recorder, decoder and live library, and API 21 and up use the .5 variants.
				// Every branch loads libVaultLicense last.
				if(Build.VERSION.SDK_INT < 18){
					ResourceCopier.copyResource("/native-lib/libOMX.1",libOMX);
					ResourceCopier.copyResource("/native-lib/MediaDecoder.0", mediaDecoder);
					ResourceCopier.copyResource("/native-lib/libVaultUVC.0",libVaultUVC);

					System.load(libusb);
					System.load(libuvc);
					System.load(libvuac);
					System.load(libOMX);
					System.load(mediaDecoder);
					System.load(libVaultUVC);
					System.load(libVaultLicense);
				} else if(Build.VERSION.SDK_INT < 21){
					ResourceCopier.copyResource("/native-lib/MediaRecorder.1", mediaRecorder);
					ResourceCopier.copyResource("/native-lib/MediaDecoder.1", mediaDecoder);
					ResourceCopier.copyResource("/native-lib/libvlive.1", libvlive);
					ResourceCopier.copyResource("/native-lib/libVaultUVC.1",libVaultUVC);

					System.load(libusb);
					System.load(libuvc);
					System.load(libvuac);
					System.load(mediaRecorder);
					System.load(mediaDecoder);
					System.load(libvlive);
					System.load(libVaultUVC);
					System.load(libVaultLicense);
				} else {
					ResourceCopier.copyResource("/native-lib/MediaRecorder.5", mediaRecorder);
					ResourceCopier.copyResource("/native-lib/MediaDecoder.5", mediaDecoder);
					ResourceCopier.copyResource("/native-lib/libvlive.1", libvlive);
					ResourceCopier.copyResource("/native-lib/libVaultUVC.5",libVaultUVC);

					System.load(libusb);
					System.load(libuvc);
					System.load(libvuac);
					System.load(mediaRecorder);
					System.load(mediaDecoder);
					System.load(libvlive);
					System.load(libVaultUVC);
					System.load(libVaultLicense);
				}
				
				// Set only after every load in the branch has returned, so a throw partway through
				// leaves the flag false.
				CameraFi.libraryLoaded = true;
			} catch (IOException e) {
				// A failed copy is logged and any other Throwable, such as a link error from
				// System.load, is only printed; in both cases the check below shows the failure
				// toast and skips setup.
				e.printStackTrace();
				DebugTrace.logMessage(DebugTrace.getMethodName(), e.getMessage());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// On failure this call sets up nothing else: textureView, vaultMonitor and mUSBMonitor
		// keep whatever they held before.
		if(!libraryLoaded){
			if(mShowToastMessage){
				Toast.makeText(CameraFi.activity, "Error. Library load failed.", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			DebugTrace.enterMethod(DebugTrace.getMethodName());
			textureView = uvcCameraTextureView;

			vaultMonitor = new SyncState();
			// A license that carries its own device entries overrides the caller's arrayFilter.
			licenseChecker = new License(license);
			List arrayFilter_ = null;
			if(licenseChecker.hasEntries()) {
				arrayFilter_ = licenseChecker.getEntries();	
			}
			else {
				arrayFilter_ = arrayFilter;
			}
			// The monitor shares vaultMonitor with this instance and reports connection events to
			// connectListener.
			mUSBMonitor = new UsbCameraManager(CameraFi.appContext, this, connectListener, vaultMonitor, arrayFilter_);

			surfaceTextureListener = new CameraSurfaceListener(this);
			// Surface texture events from the view drive camera attach and release through
			// CameraSurfaceListener.
			textureView.setSurfaceTextureListener(surfaceTextureListener);

			// Releasing the monitor and zeroing its counter opens the gate that startPreviewThread
			// checks, so the first preview start can queue its task.
			vaultMonitor.release();
            vaultMonitor.counter.set(0);


			DebugTrace.logMessage(DebugTrace.getMethodName(), "Library Version : %s"
					, getLibraryVersion());
			
			// start monitor thread on API level 16 and lower
			startWatchdog();
			if (DEBUG) {
				setDebugMode(true);
			}

			// show license information when the license is not valid
			String lic = String.format("%s\n%s\n\n%s", licenseChecker.getLicenseType(),licenseChecker.getSerial(),licenseChecker.getMessage());
			// The dialog appears only for an invalid license; its text joins the license type,
			// serial and message.
			if(!licenseChecker.isValid())
			{
				new AlertDialog.Builder(appContext)
				.setTitle("License")
				.setMessage(lic)
				.setPositiveButton(android.R.string.ok, null)
				.show();
			}

			// The check copies and decodes seven bundled images. Any mismatch marks this instance
			// as tampered and shows a dialog that cannot be cancelled, whose button
			// TamperDialogListener handles.
			tampered = modifiedWatermarkImage();
			if(tampered)
			{
				new AlertDialog.Builder(appContext)
				.setMessage("Application has been tamered with.\nPlease reinstall the application.")
				.setPositiveButton(android.R.string.ok, new TamperDialogListener(this))
				.setCancelable(false)
				.show();
			}
			DebugTrace.exitMethod(DebugTrace.getMethodName());
		}
	}

    /**
     * Only the reference is replaced; a controller already started by startPreview is not stopped
     * here.
     */
    public void setExternalCameraController(final  Controller externalCameraController){
    	this.externalCameraController = externalCameraController;
    }
    public UsbCameraManager getUSBMonitor(){
    	return mUSBMonitor;
    }

    public SyncState getVaultMonitor() {
    	return vaultMonitor;
    }

    public UvcCameraRegistry getCameraManager() {
    	return cameraManager;
    }
    
    /**
     * @brief Destroys UVC Camera
     */
    public void destroy() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		// Waits for running library tasks first, so none of them works against the state cleared
		// below.
		waitForThreads();
		
		// Only the static reference is dropped; the dialog itself stays as it is.
		if(sAlertDialog !=null) {
			sAlertDialog = null;
		}
        
        if (previewSurface != null) {
        	previewSurface.release();
        	previewSurface = null;
        }
        
        // On API 16 and lower the watchdog thread is asked to stop and the monitor is signalled so
        // a waiting thread can wake and see the request. This needs a completed create, since it
        // dereferences both fields.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            watchdogThread.stopRequested = true;
            vaultMonitor.signal();
        }

		// Clearing the monitor's fields and then the field itself means create must run again
		// before a preview can start.
		if (vaultMonitor!=null) { 
	        vaultMonitor.counter = null;
	        vaultMonitor.state = null;
		}
        if (cameraManager != null) {
        	cameraManager.clearCameras();
        }
        vaultMonitor = null;

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
    
    /**
     * A compare-and-set from 0 to 1 lets only one preview start task be queued at a time; when the
     * counter is already non-zero it logs and returns false without queuing. The counter must be
     * set back to 0, as create does, before another task can be queued.
     */
    private boolean startPreviewThread() {

        if(vaultMonitor.counter.compareAndSet(0, 1)) {
    		libraryExecutor.execute(new PreviewStartTask(this));
        } else {
            DebugTrace.logMessage(DebugTrace.getMethodName(), "already run");
            return false;
        }
        return true;
    }
    
    /**
     * Posts message 1 with no object to the aspect ratio handler instead of doing the layout
     * directly.
     */
    private void postMessage() {
    	final Message msg = messageHandler.obtainMessage(1, null);
    	messageHandler.sendMessage(msg);
    }
 
	// portrait position of the preview, in percent of the screen height
	private int portraitX = 0;
	/**
	 * portraitX is the top offset and portraitPercent the bottom edge of the portrait band, both
	 * in percent; layoutPreview divides by their difference, so the two must differ.
	 */
	private int portraitPercent = 100;	
	
    /**
     * Centers the texture view in the screen minus the status bar, sized from the selected
     * format's aspect ratio; nothing moves when no format is selected.
     */
    private void layoutPreview(int statusBarHeight)
    {
  		DebugTrace.enterMethod(DebugTrace.getMethodName());

        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity)appContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The status bar height is taken off so the view is centered in the visible area.
		dm.heightPixels -= statusBarHeight;

        final VideoFormatInfo descriptor = vaultSettings.getSelectedDeviceInfo();
        if (descriptor != null)
        {
            int preview_width = descriptor.getWidth();
            int preview_height = descriptor.getHeight();

            boolean isPortraitMode = false;
            isPortraitMode = dm.heightPixels > dm.widthPixels;
            // In portrait only the band from portraitX to portraitPercent is used. For example,
            // 1860 pixels with 20 and 70 gives 1860*50/100 = 930.
            if(isPortraitMode) {
            	dm.heightPixels = dm.heightPixels * (portraitPercent-portraitX)/100;
            }

            int height = dm.heightPixels;
            int width = dm.widthPixels;
            // The aspect ratios are compared in float so integer division cannot hide the
            // difference.
            boolean isAreaWiderThanFrame = 
            		(float)width / (float)height > (float)preview_width / (float)preview_height;
            
            // Mode 0 fits the whole frame inside the area and leaves bars; any other mode fills
            // the area and lets the frame overflow. A 1080x1860 area with a 640x480 frame is
            // narrower than the frame, so mode 0 gives height 1080*480/640 = 810 and other modes
            // give width 1860*640/480 = 2480.
            int mode = getViewMode();
            if (mode == 0)
            {
            	if(isAreaWiderThanFrame)
            		height = width * preview_height / preview_width;
            	else
            		width = height * preview_width / preview_height;
            }
            else
            {
            	if(isAreaWiderThanFrame)
            		width = height * preview_width / preview_height;
            	else
            		height = width * preview_height / preview_width;
            }

            // The offsets go negative when the frame overflows: a width of 2480 on 1080 gives x =
            // -700, while the 810 high fit gives y = (1860-810)/2 = 525.
            int x = (dm.widthPixels - width) / 2;
            int y = (dm.heightPixels - height) / 2;
            
            // Moves the view down to the top of the band: 930*20/50 = 372, which is 20 percent of
            // the unscaled 1860.
            if(isPortraitMode) {
            	y += dm.heightPixels*portraitX/(portraitPercent-portraitX);
            }
        	DebugTrace.logMessage(DebugTrace.getMethodName(), "%d %d %d %d %d %d " + isAreaWiderThanFrame
        			, width, height, dm.widthPixels, dm.heightPixels, x,y);
            textureView.setX(x);
            textureView.setY(y);
        }

        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

	/**
	 * @brief Releases UVC Camera. The camera is not destroyed
	 */
	public void ReleaseCamera() {

		// Stops, destroys and unregisters the camera and stops audio capture, then waits for
		// library tasks even when there was no camera. A non-zero stopPreview result is only
		// logged and teardown continues.
		if(uvcCamera != null){
			int ret = uvcCamera.stopPreview();
			if(ret != 0)
				DebugTrace.logMessage(DebugTrace.getMethodName(), "stopPreview fail : " + ret);

	        if (previewSurface != null) {
	        	previewSurface.release();
	        	previewSurface = null;
	        }
			
			uvcCamera.destroy();
			cameraManager.removeCamera(uvcCamera);
			uvcCamera = null;

			AudioCapturer.getInstance(CameraFi.getInstanceStatic()).stopCapture();
		}

		waitForThreads();
	}

	/**
	 * Blocks the calling thread in 300 ms steps until the executor reports no active task; queued
	 * tasks that have not started are not counted. An interrupt is printed and the loop keeps
	 * waiting.
	 */
	private void waitForThreads() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		// wait until the running tasks have finished
        while (libraryExecutor.getActiveCount() > 0) {
            try {
                Thread.sleep(300);
                DebugTrace.logMessage(DebugTrace.getMethodName(), "wait for exit run thread");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
	
	public static boolean isAppForeground(Context context) {
		return checkAppRunning(context);
	}

	/**
	 * True only when a running process with this package's name has foreground importance; a null
	 * process list gives false.
	 */
	private static boolean checkAppRunning(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
	    if (pids != null) {
	        for (ActivityManager.RunningAppProcessInfo info : pids) {
	            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && 
	            		info.processName.equals(context.getPackageName())) {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	private UsbDeviceMonitorThread watchdogThread;	// monitor thread for API level 16 and lower
	private void startWatchdog(){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
	    DebugTrace.logMessage(DebugTrace.getMethodName(), "android.os.Build.VERSION.SDK_INT : %d", android.os.Build.VERSION.SDK_INT);
	    // JELLY_BEAN is API 16; newer levels start no thread, and destroy applies the same test
	    // when stopping it.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
	    	watchdogThread = new UsbDeviceMonitorThread(this);
	    	watchdogThread.start();
	    }
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	/**
	 * Built during field initialization, so it exists before create hands it to the USB monitor.
	 */
	private final CameraEventListener connectListener = new UsbMonitorListener(this);
    
    private static Handler showNotSupportedHandler = new UsbDeviceDialogHandler ();
	/**
	 * Message 1 carries the device as its object and the reason in arg1; the handler builds the
	 * dialog itself.
	 */
	public static void showNotSupportedDialog(final UsbDevice device, int notSupportedCase) {
		final Message msg = showNotSupportedHandler.obtainMessage(1, device);
		msg.arg1 = notSupportedCase;
		showNotSupportedHandler.sendMessage(msg);
	}

    
	/**
	 * True while the keyguard restricts input; the result is only logged and returned.
	 */
	public boolean IsBlockMode() {
		boolean ret = false;
        KeyguardManager keyguardManager = (KeyguardManager)CameraFi.appContext.getSystemService(android.content.Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode())
        {
        	DebugTrace.logMessage(DebugTrace.getMethodName(), "keyguard Restricted Input Mode");
        	ret = true;
        }
        else
        {
        	DebugTrace.logMessage(DebugTrace.getMethodName(), "non keyguard Restricted Input Mode");
        	ret = false;
        }
		
		return ret;
	}
	
    /**
     * Names sort by time to the second: two-digit year, month and day, an underscore, then hours,
     * minutes and seconds on a 24-hour clock, formatted with a fixed locale.
     */
    private static final String getTimestamp() {
 		DebugTrace.enterMethod(DebugTrace.getMethodName());
 		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss", Locale.KOREA);
        Date  curDate = new Date(System.currentTimeMillis()) ;
        String str = dateFormat.format(curDate);
 		DebugTrace.exitMethod(DebugTrace.getMethodName());    	
    	return str;
    }
    
	/**
	 * directoryType picks a public directory type and always combines with photoSaveDir. The name is the
	 * image prefix plus the timestamp plus extension, so two captures in the same second get the same
	 * name. mkdirs also returns false when the directory already exists, so only canWrite decides.
	 * Returns null when the directory cannot be written.
	 */
	private File createDatedFile(String directoryType, String extension) {
 		DebugTrace.enterMethod(DebugTrace.getMethodName());    	
		DebugTrace.logMessage(DebugTrace.getMethodName(), "type:%s, ext:%s", directoryType, extension);
		
		File file = null;
		File dir = null;
		
		// Save location 0 uses the public directory of the given type; any other value uses the
		// path from getMicroSDCardDirectory.
		if (getSaveLocation() == 0) {
			dir = new File(Environment.getExternalStoragePublicDirectory(directoryType), photoSaveDir);
		}
        else {
            dir = new File(getMicroSDCardDirectory(), photoSaveDir);
        }

		DebugTrace.logMessage(DebugTrace.getMethodName(), "dir.toString():%s", dir.toString());    	
		boolean ret = dir.mkdirs();
		DebugTrace.logMessage(DebugTrace.getMethodName(), "dir.mkdirs():" + ret);    	
		if (dir.canWrite()) {
			file = new File(dir, getPrefix(0) + getTimestamp() + extension);
		}
		else {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "can not write dir...");    	
			DebugTrace.exitMethod(DebugTrace.getMethodName());    	
			return null;
		}
		
		return file;
    }
	
    /**
     * Unlike createDatedFile, the base is always the root of external storage and the save
     * location preference is ignored. The caller's name is used as given, so writing overwrites an
     * existing file of that name.
     */
    private File createNamedFile(String savedir, String fileName, String extension) {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        DebugTrace.logMessage(DebugTrace.getMethodName(), "pathName:%s, fileName:%s, ext:%s", savedir, fileName, extension);

        File file = null;
        File dir = null;

        dir = new File(Environment.getExternalStorageDirectory(), savedir);

        DebugTrace.logMessage(DebugTrace.getMethodName(), "dir.toString():%s", dir.toString());
        boolean ret = dir.mkdirs();
        DebugTrace.logMessage(DebugTrace.getMethodName(), "dir.mkdirs():" + ret);
        if (dir.canWrite()) {
            file = new File(dir, fileName + extension);
        }
        else {
            DebugTrace.logMessage(DebugTrace.getMethodName(), "can not write dir...");
            DebugTrace.exitMethod(DebugTrace.getMethodName());
            return null;
        }

        return file;
    }

    /**
     * Reports its result through sendPictureTake with access 0 on every path and also returns it.
     * A null file from the create helpers makes new FileOutputStream throw, and the catch turns
     * that into false.
     */
    private boolean captureStill(final File file)
	{
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		boolean ret = false;
		
		// The tampered state is checked first, so it blocks capture even while the camera is
		// running.
		if(tampered){
			DebugTrace.logMessage(DebugTrace.getMethodName(),"modifiedWatermarkImage is true");
			sendPictureTake(0,false);
		}
		else if(uvcCamera != null && vaultMonitor.isPaused())
		{
			if(mShowToastMessage){
				Toast.makeText(CameraFi.activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
			}
			sendPictureTake(0,false);
		}
		else if (uvcCamera != null && uvcCamera.IsRunning() != 0 && resolution != 0)
		{
			// Capture needs a running camera and a known resolution; an allocation failure,
			// including OutOfMemoryError, reports false before anything is read.
			byte [] uvcCamBuf;
			int [] params;
			try
			{
				DebugTrace.logMessage(DebugTrace.getMethodName(), "resolution : %d\n", resolution );
				uvcCamBuf = new byte[resolution * 4];
				params  = new int[3];
			}
			catch (Exception e) {
				String errMessage=e.getMessage();
				DebugTrace.logMessage(DebugTrace.getMethodName(), errMessage);
				sendPictureTake(0,false);
				return false;
			}
			catch (OutOfMemoryError e) {
				String errMessage=e.getMessage();
				DebugTrace.logMessage(DebugTrace.getMethodName(), errMessage);
				sendPictureTake(0,false);
				return false;
			}
			int bufLength = resolution * 4;
			
			// The native call fills the byte buffer and params: rec is the byte count, and
			// params[1] and params[2] are the width and height. A zero or negative rec means
			// nothing was captured.
			int rec = uvcCamera.GetUVCCapBuf(uvcCamBuf,params, bufLength);

			if( rec > 0)
			{
				DebugTrace.logMessage(DebugTrace.getMethodName(), "recv data length : %d",rec);
				FileOutputStream out = null;

				try 
				{
					int wd =params[1];
					int ht =params[2];
					out = new FileOutputStream(file);

					// imgBuf holds resolution pixels and the loop converts rec/4 of them, so rec
					// must fit the buffer allocated above.
					int [] imgBuf = new int[resolution];
					int pixelIndex = 0;
					
					for(pixelIndex = 0; pixelIndex < rec / 4; pixelIndex++)
					{
						// RGBA bytes to ARGB pixel; alpha only keeps the byte's sign-extended high bits
						final int R = uvcCamBuf[ (pixelIndex * 4) + 0 ] & 0xff;
						final int G = uvcCamBuf[ (pixelIndex * 4) + 1 ] & 0xff;
						final int B = uvcCamBuf[ (pixelIndex * 4) + 2 ] & 0xff;
						final int A = uvcCamBuf[ (pixelIndex * 4) + 3 ] & 0xff000000;
						
						imgBuf[pixelIndex] = (R << 16) | (G << 8) | B | A;
					}
					Bitmap bmpimg = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
					if(bmpimg == null)
					{
						DebugTrace.logMessage(DebugTrace.getMethodName(), "createBitmap fail");
						out.close();
						sendPictureTake(0,false);
						return false;
					}
					// setPixels reads wd*ht pixels from imgBuf, so the reported frame size must
					// fit within resolution pixels.
					bmpimg.setPixels(imgBuf, 0, wd, 0, 0, wd, ht);

					// scale and rotate bitmap
					Matrix matrix = new Matrix();
				    // Uses the static scale and rotation last set by setScale and setRotation, so
				    // the saved still matches the preview transform; scaling is applied before
				    // rotation.
				    matrix.postScale(scaleX, scaleY);
				    matrix.postRotate(rotation);

				    // A bitmap built with a matrix takes its size from the transformed bounds, so
				    // a 90 degree rotation swaps width and height.
				    bmpimg = Bitmap.createBitmap(bmpimg, 0, 0, bmpimg.getWidth(), bmpimg.getHeight(), matrix, true);

					DebugTrace.logMessage(DebugTrace.getMethodName(), "format : YUYV - width : %d, height : %d", wd, ht);
					
					// Licenses that require a watermark copy the bundled image into the cache on
					// every capture and draw it over the still.
					if(licenseChecker.isWatermark()){
		    			//copy watermark.png to cache directory
		    			String exportpath	= appContext.getCacheDir().getAbsolutePath() +"/watermark.png";
                        ResourceCopier.copyResource("/watermark/watermark.png",
                        		exportpath);
                        
                        //overlay watermark
                        Drawable watermark = BitmapDrawable.createFromPath(exportpath);
                        Bitmap bitmapWatermark = ((BitmapDrawable) watermark).getBitmap();
						bmpimg = overlayBitmap(bmpimg, bitmapWatermark);
		    		}
					// A JPEG at quality 100; a false result becomes an IOException so the catch
					// closes the stream and returns false.
					if(!bmpimg.compress(Bitmap.CompressFormat.JPEG, 100, out))
					{
						DebugTrace.logMessage(DebugTrace.getMethodName(), "bitmat compress fail");
						throw new IOException("bitmap compress fail");
					}
					out.close();
					
					DebugTrace.logMessage(DebugTrace.getMethodName(), "file.getPath() : %s", file.getPath());

					// Runs only after the stream is closed, so the scanner sees the complete file.
					MediaScanner.scan(appContext, file.getPath());	//scan jpeg file

					ret = true;

					if (DEBUG) {
						if(mShowToastMessage)
							Toast.makeText(appContext, String.format("width : %d, height : %d", wd, ht), Toast.LENGTH_SHORT).show();
					}	
					
					if(mShowToastMessage)
						Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
					
				}
				catch (Exception e) {
					// The stream is closed without throwing; the file already created on disk is
					// left where it is.
					String message = e.getMessage();
					DebugTrace.logMessage(DebugTrace.getMethodName(), message);
					ret = false;
					AsyncHttpClient.silentCloseOutputStream(out);
				}
				catch (OutOfMemoryError e) {
					ret = false;
					AsyncHttpClient.silentCloseOutputStream(out);
					if(mShowToastMessage)
						Toast.makeText(appContext, "Out of memory, please try again in a few minutes.", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				ret = false;
				if(mShowToastMessage)
					Toast.makeText(appContext, "still image capture failed.", Toast.LENGTH_SHORT).show();
			}
			sendPictureTake(0,ret);
			DebugTrace.exitMethod(DebugTrace.getMethodName());
		}
		else
		{
			DebugTrace.logMessage(DebugTrace.getMethodName(), "camera is not running state");
			sendPictureTake(0,false);
			ret = false;
		}
		
		return ret;
	}
    
    /**
     * Sums, over every pixel, the low 28 bits modulo 255, so only the top four bits of the alpha
     * byte are dropped. Opaque white 0xFFFFFFFF keeps 2^28-1, and 2^28 leaves 16 modulo 255, so it
     * adds 15; opaque black adds 0.
     */
    private long computeChecksum(final Bitmap bm)
	{
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		long checksum = 0;
		int wd  = bm.getWidth();
		int ht  = bm.getHeight();
		
		if(bm != null)
		{
			int pixel = 0;
			long Color=0;

			for(int i = 0; i < wd; i++)
			{
				for(int j = 0; j < ht; j++)
				{
					pixel = bm.getPixel(i, j);
					Color = (long)(pixel & 0x0FFFFFFF)%255;
					checksum+=Color;
				}
			}
		}

		DebugTrace.logMessage(DebugTrace.getMethodName(), "checksum:%d(0x%08X)",checksum,checksum);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		
		return checksum;
	}
    
    /**
     * Copies the bundled resource into the cache and checksums it; any exception, such as a
     * missing resource or an image that cannot be decoded, returns 0.
     */
    private long computeWatermarkChecksum(final String path)
	{
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
        long ret = 0;
        try
        {
            String exportpath = appContext.getCacheDir().getAbsolutePath() + path;
	        String importpath = "/watermark/" + path;
	        
            ResourceCopier.copyResource(importpath, exportpath);

			Drawable bitmapsource = BitmapDrawable.createFromPath(exportpath);
	        Bitmap bitmap = ((BitmapDrawable) bitmapsource).getBitmap();
	        ret = computeChecksum(bitmap);
        }
        catch(Exception e)
        {
            DebugTrace.logMessage(DebugTrace.getMethodName(),"e:%s",e.getMessage());
            ret=0;
        }
            
		DebugTrace.exitMethod(DebugTrace.getMethodName());
        return ret;
	}
    
    /**
     * Compares each of the seven bundled images with its stored checksum and stops at the first
     * mismatch. A read failure gives 0, which never equals any of the non-zero stored values, so
     * it also counts as modified.
     */
    public boolean modifiedWatermarkImage()
    {
		boolean ret = false;
		long long_original = 0;
		long long_modified = 0;
		
		final String resource[] = {"watermark.png","640p-02.png","720p-02.png","800p-02.png","1280p-02.png"
				,"1600p-02.png","1920p-02.png"};
		
		final long r[] = {1394041l,370227l,406806l,483174l,1052212l,1579767l,2158618l};
		
		for(int i =0;i<r.length;i++){
			
			long_original = r[i];
			long_modified = computeWatermarkChecksum(resource[i]);
			
			if(long_original != long_modified){
				ret = true;
				break;
			}
		}

		return ret;
    }

	/**
	 * @brief Take a still shot of images from a camera. The captured image is stored in the application's built-in default directory.
	 * @return true if it succeeded to take a still shot of images
	 */
	public boolean takePicture() {
		// Saved under DCIM or the SD card path, inside photoSaveDir, with a name made from the
		// image prefix and the timestamp.
		return captureStill(createDatedFile(Environment.DIRECTORY_DCIM, ".jpg"));
	}

    /**
     * @brief Take a still shot of images from a camera. The captured image is stored under external storage.
     * @param imgPath relative directory of external storage to store the captured image
     * @param imgName image file name
     * @return true if it succeeded to take a still shot of images
     */
	public boolean takePicture(String imgPath, String imgName) {
        // When the directory cannot be written the file is null; captureStill then reports
        // failure.
        File file = createNamedFile(imgPath, imgName, ".jpg");

        return captureStill(file);
    }


	/**
	 * @brief Get current frame from a camera as a Bitmap object
	 * @return Bitmap object of current frame
     */
    public Bitmap getBitmap() {
		// Uses the same capture and pixel conversion as captureStill, but returns the bitmap
		// without the scale and rotation transform and fires no picture event; every failure
		// returns null.
		DebugTrace.enterMethod(DebugTrace.getMethodName());

        Bitmap mImg = null;

		if(uvcCamera != null && vaultMonitor.isPaused())
		{
			if(mShowToastMessage){
				Toast.makeText(CameraFi.activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
			}
		}
		else if (uvcCamera != null && uvcCamera.IsRunning() != 0 && resolution != 0)
		{
			byte [] uvcCamBuf;
			int [] params;
			try
			{
				DebugTrace.logMessage(DebugTrace.getMethodName(), "resolution : %d\n", resolution );
				uvcCamBuf = new byte[resolution * 4];
				params  = new int[3];
			}
			catch (Exception e) {
				String errMessage=e.getMessage();
				DebugTrace.logMessage(DebugTrace.getMethodName(), errMessage);
				return mImg;
			}
			catch (OutOfMemoryError e) {
				String errMessage=e.getMessage();
				DebugTrace.logMessage(DebugTrace.getMethodName(), errMessage);
				return mImg;
			}
			int bufLength = resolution * 4;

			int rec = uvcCamera.GetUVCCapBuf(uvcCamBuf,params, bufLength);
			if( rec > 0)
			{
				DebugTrace.logMessage(DebugTrace.getMethodName(), "recv data length : %d",rec);

				try
				{
					int wd =params[1];
					int ht =params[2];

					int [] imgBuf = new int[resolution];
					int pixelIndex = 0;

					for(pixelIndex = 0; pixelIndex < rec / 4; pixelIndex++)
					{
						// RGBA bytes to ARGB pixel; alpha only keeps the byte's sign-extended high bits
						final int R = uvcCamBuf[ (pixelIndex * 4) + 0 ] & 0xff;
						final int G = uvcCamBuf[ (pixelIndex * 4) + 1 ] & 0xff;
						final int B = uvcCamBuf[ (pixelIndex * 4) + 2 ] & 0xff;
						final int A = uvcCamBuf[ (pixelIndex * 4) + 3 ] & 0xff000000;

						imgBuf[pixelIndex] = (R << 16) | (G << 8) | B | A;
					}
					mImg = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
					if(mImg == null)
					{
						DebugTrace.logMessage(DebugTrace.getMethodName(), "createBitmap fail");
						return mImg;
					}
					mImg.setPixels(imgBuf, 0, wd, 0, 0, wd, ht);

					DebugTrace.logMessage(DebugTrace.getMethodName(), "format : YUYV - width : %d, height : %d", wd, ht);

					if (licenseChecker.isWatermark()) {
						//copy watermark.png to cache directory
						String exportpath = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
						ResourceCopier.copyResource("/watermark/watermark.png",
								exportpath);

						//overlay watermark
						Drawable watermark = BitmapDrawable.createFromPath(exportpath);
						Bitmap bitmapWatermark = ((BitmapDrawable) watermark).getBitmap();
						mImg = overlayBitmap(mImg, bitmapWatermark);
					}

					if (DEBUG) {
						if(mShowToastMessage)
							Toast.makeText(appContext, String.format("width : %d, height : %d", wd, ht), Toast.LENGTH_SHORT).show();
					}
					if(mShowToastMessage)
						Toast.makeText(appContext, "Success get the bitmap.", Toast.LENGTH_SHORT).show();

				}
				catch (Exception e) {
					String message = e.getMessage();
					DebugTrace.logMessage(DebugTrace.getMethodName(), message);
					mImg = null;
				}
				catch (OutOfMemoryError e) {
					mImg = null;
					if(mShowToastMessage)
						Toast.makeText(appContext, "Out of memory, please try again in a few minutes.", Toast.LENGTH_SHORT).show();
				}

			}
			else{
				if(mShowToastMessage)
					Toast.makeText(appContext, "Fail get the bitmap.", Toast.LENGTH_SHORT).show();
			}
			DebugTrace.exitMethod(DebugTrace.getMethodName());
		}
		else
		{
			DebugTrace.logMessage(DebugTrace.getMethodName(), "camera is not running state");
		}

        return mImg;
    }
	
	/**
	 * Only works out a stream type: it reads STREAM_SYSTEM_ENFORCED by reflection from the hidden
	 * AudioSystem class and keeps 1 if that fails. shutterType is not read and the result is only
	 * logged.
	 */
	public void loadShutterSound(int shutterType) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
	    int streamType = 1;
	    try {
	        Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
	        Field sseField = audioSystemClass.getDeclaredField("STREAM_SYSTEM_ENFORCED");
	        streamType = sseField.getInt(null);
	    } catch (Exception e) {
	        // keep the default stream type
	    }

	    DebugTrace.logMessage(DebugTrace.getMethodName(), "streamType : %d", streamType);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
    
	/**
	 * @brief Get the library version as a text
	 * @return Library version information as a text
	 */
	public String getLibraryVersion() {
		// Uses a fresh camera object rather than uvcCamera, so the query does not depend on the
		// current camera.
		UVCCamera uvcCamera = new UVCCamera();
		return uvcCamera.GetLibraryVersion();
	}

	/**
	 * @brief Get the jar version as a text
	 * @return Jar version information as a text
	 */
	public String getJarVersion() {
		return jarVersion;
	}
	
	/**
	 * Uses a throwaway camera object when no camera is open.
	 */
	private void setDebugMode(boolean debug) {
		if (uvcCamera != null) {
			uvcCamera.setDeug(debug);
		} else {
			UVCCamera nativeUVCCamera = new UVCCamera();
			nativeUVCCamera.setDeug(debug);			
		}
	}

	/**
	 * @brief Get the number of hubs in the host controller's chain
	 * @return Number of hubs in the host controller's chain. 0 if there is no hub device.
	 */
    public int getHubCount() {
    	// Counts come from the static registry's monitor, not from the open camera.
    	return vaultDeviceRegistry.getMonitor().getHubCount();
    }
    
	/**
	 * @brief Get the number of camera devices attached to the hub in the host controller's chain
	 * @return Number of camera devices. 0 if there is no camera device.
	 */
    public int getCameraCount() {
    	return vaultDeviceRegistry.getMonitor().getCameraCount();
    }
    
    /**
     * @brief Get the number of hub devices connected to the host controller as a base-most device
     * @return Number of hub devices
     */
    public int getBaseHubCount() {
    	return vaultDeviceRegistry.getMonitor().getBaseHubCount();
    }
	
/*··············
   
 Camera Control
   
··············*/
	
	public int getUVCDevInfo(int [] devInfo){
		// Returns -1 when no camera is open; otherwise the native result, with devInfo filled by
		// the camera.
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int ret = -1;
		if (uvcCamera != null) {
			ret = uvcCamera.GetUVCDevInfo(devInfo);
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return ret;
	}

	/**
	 * @brief Get the identifiers and formats of the given camera
	 * @param usbDevice the USB device to query
	 * @return devInfo list of the device, or null if the device has no connection
	 */
	public int[] getUVCDevInfo(UsbDevice usbDevice) {
		// Opens a temporary camera on the device's existing connection just long enough to fill a
		// 1021-int array, then closes it; a device without a connection gives null.
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int[] devInfo = new int[1021];
		
		CameraConnection controlBlock = mUSBMonitor.getConnection(usbDevice);
		if (controlBlock == null) {
			devInfo = null;
			return devInfo;
		}
		
		UVCCamera uvcCamera = new UVCCamera();
		uvcCamera.open(controlBlock);
		DebugTrace.logMessage(DebugTrace.getMethodName(), "FD : %d", controlBlock.getFileDescriptor());
		uvcCamera.GetUVCDevInfo(devInfo);
		uvcCamera.close();

		DebugTrace.exitMethod(DebugTrace.getMethodName());
		
		return devInfo;
	}

	/**
	 * Builds one label per registry entry from its index, manufacturer, reported name and two ids
	 * in hex. Labels follow HashMap key order, which can change as the map changes; an empty
	 * registry or an exception gives null.
	 */
	public String[] getSelectCamera() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		String names[] = null;

		try{
			HashMap<String, VaultUsbDevice> listVaultUsbDevice = vaultDeviceRegistry.getDevices();
			String arrayKeySet[] = listVaultUsbDevice.keySet().toArray(new String[listVaultUsbDevice.keySet().size()]);

			if (listVaultUsbDevice.size() > 0) {
				names = new String[listVaultUsbDevice.size()];

				for (int i = 0; i < listVaultUsbDevice.size(); i++) {
					VaultUsbDevice vaultUsbDevice = listVaultUsbDevice.get(arrayKeySet[i]);
					names[i] = String.format("%s %s %s (0x%s,0x%s)", i
							, vaultUsbDevice.getManufacturer()
							, vaultUsbDevice.getUri()
							, vaultUsbDevice.getProductId()
							, vaultUsbDevice.getVendorId());
				}
			} else {
				names = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return names;
	}

	

	public String[] getVideoSize() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		String[] names = vaultSettings.getDeviceNames();

		DebugTrace.exitMethod(DebugTrace.getMethodName());

		return names;
	}

	public String[] getAudioSampleRate() {

		DebugTrace.enterMethod(DebugTrace.getMethodName());

		String[] names = vaultSettings.getSampleRateNames();
		DebugTrace.exitMethod(DebugTrace.getMethodName());

		return names;
	}

	/**
	 * The filter mask doubles as a device index: setCurDeviceLocation, setCurAudioLocation and the
	 * special-camera checks use it to pick from the monitor's device list.
	 */
	public int getCurCameraLocation() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int loca = vaultSettings.getFilterMask();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return loca;
	}

    public void setCurCameraLocation(final int loca) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		vaultSettings.setFilterMask(loca);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

    public int getCurDeviceLocation() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int loca = vaultSettings.getDeviceIndex();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return loca;
	}

    public void setCurDeviceLocation(final int loca) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		vaultSettings.setDeviceIndex(loca);

			// The index is also stored per device under a key of the form VID_PID_name with ids as
			// four uppercase hex digits; for example, vendor 0x1234 and product 0x5678 give
			// 1234_5678_ followed by the reported name. The list index must be in range.
			UsbDevice usbDevice = (UsbDevice) getUSBMonitor().getUsbDevices().get(getCurCameraLocation());
			String deviceKey = String.format("%04X_%04X_%s", usbDevice.getVendorId(),usbDevice.getProductId(),getReportedProductName(usbDevice));
			ResolutionPrefs.setResolution(activity,deviceKey,loca);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

    public int getCurAudioLocation() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int loca = vaultSettings.getSampleRateIndex();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return loca;
	}

    public void setCurAudioLocation(final int loca) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		vaultSettings.setSampleRateIndex(loca);

		// Uses the same per-device key as setCurDeviceLocation, so a device keeps its own sample
		// rate choice.
		UsbDevice usbDevice = (UsbDevice) getUSBMonitor().getUsbDevices().get(getCurCameraLocation());
		String deviceKey = String.format("%04X_%04X_%s", usbDevice.getVendorId(),usbDevice.getProductId(),getReportedProductName(usbDevice));
		SampleRatePrefs.setSampleRate(activity,deviceKey,loca);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

    
    public void parseVaultDeviceInfo(final int [] pdevInfo){
    	DebugTrace.enterMethod(DebugTrace.getMethodName());
		vaultSettings.parseDeviceInfos(pdevInfo,deviceIndexParam);
    	DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

	public void parseVaultAudioInfo(final int [] paudioInfo){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		vaultSettings.parseSampleRates(paudioInfo);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
	
	/**
	 * true pauses: startPreview, captureStill and getBitmap then only show a toast while a camera
	 * exists.
	 */
	public void setUSBStatus(boolean status){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		vaultMonitor.setPaused(status);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	
    /**
     * Draws the overlay a third as wide as the base, keeping its aspect, centered along the bottom
     * edge. A 600x150 overlay on a 1920x1080 still becomes 640x160 at (640, 920); any exception
     * leaves only the base image in the result.
     */
    private Bitmap overlayBitmap(final Bitmap bitmap, final Bitmap overlay) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		Bitmap result = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
        try {
			canvas.drawBitmap(bitmap, 0, 0, null);
			// overlay is scaled to a third of the image width and drawn at the bottom center
			int width = bitmap.getWidth()/3;
			Bitmap scaledOverlay = Bitmap.createScaledBitmap(overlay, width, overlay.getHeight() * width / overlay.getWidth(), true);
			Point pt = new Point((bitmap.getWidth()- scaledOverlay.getWidth()) / 2, bitmap.getHeight() - scaledOverlay.getHeight());
			canvas.drawBitmap(scaledOverlay, pt.x,pt.y, null);			
		} catch(Exception e) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), e.toString());
		}
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return result;
	}
    
    // the overlay position is multiplied by scale
    public Bitmap addImageToImage(final Bitmap bitmap, final Bitmap overlay, final Point pt, final float scale) {
    	// Only the position is scaled, not the overlay: pt (10, 20) with scale 2 draws it at its
    	// own size at (20, 40). Failures are logged and the copy holding only the base is
    	// returned.
    	Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(result);
    	try {
	        canvas.drawBitmap(bitmap, 0, 0, null);
	        canvas.drawBitmap(overlay, pt.x*scale, pt.y*scale, null);
		} catch(Exception e) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), e.toString());
		}
        
        return result;
    }
    
    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
    	String version = "";
    	try {
    	    PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
    	    version = pi.versionName;
    	} catch(Exception e) {
			DebugTrace.logMessage(DebugTrace.getMethodName(), e.toString());
        }
		DebugTrace.exitMethod(DebugTrace.getMethodName());
    	
    	return version;
    }

	private ImageView shutterImageView = null;
	private RelativeLayout audioLayout = null;
	private RelativeLayout builtInMicLayout = null;
	
    /**
     * The view stays disabled until startPreview opens a camera.
     */
    public void loadShutterImageView(ImageView shutterImageView){
		this.shutterImageView = shutterImageView;

		if(this.shutterImageView != null) this.shutterImageView.setEnabled(false);	// disable ImageView for use to take a still shot of images
    }
    
    /**
     * Hidden until startPreview decides its visibility; the argument must not be null, since it is
     * used at once.
     */
    public void loadAudioRelativeLayout(final RelativeLayout audioLayout){
		this.audioLayout = audioLayout;

		this.audioLayout.setVisibility(View.INVISIBLE);
    }
    
    public void loadBuiltInMicrophoneRelativeLayout(final RelativeLayout builtInMicLayout){
		this.builtInMicLayout = builtInMicLayout;

		this.builtInMicLayout.setVisibility(View.INVISIBLE);
    }
    
    public UVCCamera getUVCCamera() {
    	return uvcCamera;
    }

	public void setUVCCamera(final UVCCamera uvcCamera){
		this.uvcCamera = uvcCamera;
	}

	public void setUVCCamera_null(){
		this.uvcCamera = null;
	}

	public void requestPermission(final UsbDevice usbDevice) {
		mUSBMonitor.requestPermission(usbDevice);
	}
	
	/**
	 * Positions the view first, then gives it the frame ratio as a double; 1280x720 gives about
	 * 1.778. With no selected format only the position step runs, and it moves nothing.
	 */
	public void setAspectRatio()
	{
		int statusBarHeight=getStatusBarHeight();
       	layoutPreview(statusBarHeight);

		final VideoFormatInfo descriptor = vaultSettings.getSelectedDeviceInfo();
        if(descriptor != null)
        {
        	double ratio = (float)descriptor.getWidth()/(float)descriptor.getHeight();
        	textureView.setAspectRatio(ratio);
        }
	}
	
    public int getViewMode()
    {
    	return textureView.getViewMode();
    }
    
    public void setViewMode(final int mode)
    {
    	textureView.setViewMode(mode);
    }
    
    public int getAudioRecording() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
        final Context context = activity;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to mode 1 when nothing was stored.
        int audioRecording = pref.getInt("audio_recording", 1);
		DebugTrace.logMessage(DebugTrace.getMethodName(), "audioRecording:%d", audioRecording);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
    	return audioRecording;
    }

    /**
     * Returns -1 and stores mode 1 when mode 2 is requested but the license does not allow audio;
     * any other value is stored as given and returns 0.
     */
    public int setAudioRecording(int audioRecording) {
		int ret = 0;
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		DebugTrace.logMessage(DebugTrace.getMethodName(), "before audioRecording : %d", audioRecording);
		if(!licenseChecker.isUseAudio() && audioRecording == 2){
			ret = -1;
			audioRecording = 1;
		}		
		
		DebugTrace.logMessage(DebugTrace.getMethodName(), "after audioRecording : %d", audioRecording);

    	final Context context = activity;
    	final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("audio_recording", audioRecording);
        editor.commit();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
    	return ret;
    }

    public boolean getUseBuiltInMicrophone() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
        final Context context = activity;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false; startPreview and startRecording read this preference, not the flag
        // passed to create.
        boolean useBuiltInMicrophone = prefs.getBoolean("use_built_in_microphone", false);
		DebugTrace.logMessage(DebugTrace.getMethodName(), "useBuiltInMicrophone:" + useBuiltInMicrophone);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
    	return useBuiltInMicrophone;
    }
    
    public void setUseBuiltInMicrophone(boolean value) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
    	final Context context = activity;
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_built_in_microphone", value);
        editor.commit();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    /**
     * Static, so the value is shared by every instance; nothing in this class acts on it.
     */
    private static int touchFocusMode;
    
    public int getTouchFocus() {    	
    	return touchFocusMode;
    }
    
    public void setTouchFocus(int mode) {
    	touchFocusMode = mode;
    }
    
    /**
     * Matches a registry entry whose id strings equal the device ids as four lowercase hex digits
     * and whose device name, read as an integer with empty as 0, equals the device id modulo 1000,
     * so id 1003 matches name 3. Returns the reported name with the manufacturer in parentheses,
     * or an empty string when nothing matches or the lookup throws.
     */
    public  String getCameraName(UsbDevice usbDevice) {
    	DebugTrace.enterMethod(DebugTrace.getMethodName());
    	String cameraName = "";
    	
    	if (usbDevice != null) {
    		try{
				HashMap<String, VaultUsbDevice> listVaultUsbDevice = vaultDeviceRegistry.getDevices();

				String arrayKeySet[] = listVaultUsbDevice.keySet().toArray(new String[listVaultUsbDevice.keySet().size()]);

    			DebugTrace.logMessage(DebugTrace.getMethodName(), "listVaultUsbDevice.keySet().size() : %d", listVaultUsbDevice.keySet().size());

				if (listVaultUsbDevice.size() > 0) {
    				String vid = String.format("%04x", usbDevice.getVendorId());
    				String pid = String.format("%04x", usbDevice.getProductId());
                    int deviceId = usbDevice.getDeviceId() % 1000;
					for(int i=0;i<listVaultUsbDevice.size();i++) {
    					DebugTrace.logMessage(DebugTrace.getMethodName(), "arrayKeySet[i] : %s", arrayKeySet[i]);

						VaultUsbDevice vaultUsbDevice = listVaultUsbDevice.get(arrayKeySet[i]);
                        String deviceName = vaultUsbDevice.getDeviceName();
                        int entryDeviceId = deviceName.equals("")? 0 : Integer.parseInt(deviceName);

 						DebugTrace.logMessage(DebugTrace.getMethodName()
 							, "i:%d, ss:%s, vaultUsbDevice vid:%s, pid:%s"
 							, i, deviceName, vaultUsbDevice.getProductId(), vaultUsbDevice.getVendorId());
 						if (vaultUsbDevice.getProductId().equals(vid)
    							&& vaultUsbDevice.getVendorId().equals(pid)
    							&& (entryDeviceId == deviceId)){
 							cameraName = String.format("%s(%s)", vaultUsbDevice.getUri(), vaultUsbDevice.getManufacturer());
 							if(DEBUG){
 								cameraName = String.format("(%s:%s:%s:%d:%s)%s(%s)", deviceName, vid, pid, usbDevice.getDeviceId(), vaultUsbDevice.getDeviceName(), vaultUsbDevice.getUri(), vaultUsbDevice.getManufacturer());
 							}
 							break;
 						}
    				}
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	DebugTrace.exitMethod(DebugTrace.getMethodName());

    	return cameraName;
    }	

	/**
	 * Uses the same matching as getCameraName and returns the entry's reported name; the result is
	 * unknown for a null device, no match or any exception, such as a device name that is not
	 * numeric.
	 */
	public static String getReportedProductName(UsbDevice usbDevice){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		String reportedProductName ="unknown";

		try{
			HashMap<String, VaultUsbDevice> listVaultUsbDevice = vaultDeviceRegistry.getDevices();
			String arrayKeySet[] = listVaultUsbDevice.keySet().toArray(new String[listVaultUsbDevice.keySet().size()]);
			if(usbDevice!=null && listVaultUsbDevice.size() > 0) {
				String vid = String.format("%04x", usbDevice.getVendorId());
				String pid = String.format("%04x", usbDevice.getProductId());
				int deviceId = usbDevice.getDeviceId() % 1000;
				for (int i = 0; i < listVaultUsbDevice.size(); i++) {
					VaultUsbDevice vaultUsbDevice = listVaultUsbDevice.get(arrayKeySet[i]);
					String deviceName = vaultUsbDevice.getDeviceName();
					int entryDeviceId = deviceName.equals("")? 0 : Integer.parseInt(deviceName);

					DebugTrace.logMessage(DebugTrace.getMethodName()
							, "i:%d, ss:%s, vaultUsbDevice vid:%s, pid:%s, ReportedProductName:%s"
							, i, deviceName, vaultUsbDevice.getProductId(), vaultUsbDevice.getVendorId(),vaultUsbDevice.getUri());
					if (vaultUsbDevice.getProductId().equals(vid)
							&& vaultUsbDevice.getVendorId().equals(pid)
							&& (entryDeviceId == deviceId)){
						reportedProductName = vaultUsbDevice.getUri();
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			reportedProductName = "unknown";
		}

		DebugTrace.exitMethod(DebugTrace.getMethodName());

		return reportedProductName;
	}
    
	/**
	 * @brief Start preview. If there is no preview running, camera's preview frames will be displayed on UVCCameraTextureView object.
	 */
	public void startPreview(){
		// Defaults: the audio layout is hidden and the built-in microphone layout shown; the
		// branch below can change both.
		int audioVisibility = View.INVISIBLE;
		int builtInMicVisibility = View.VISIBLE;
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		// With USB paused and a camera present this only shows a toast; no camera is rebuilt.
		if(uvcCamera != null && vaultMonitor.isPaused())
		{
			if(mShowToastMessage)
				Toast.makeText(CameraFi.activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(uvcCamera!=null) {
				DebugTrace.logMessage(DebugTrace.getMethodName(), "Exist UVCCamera -> VID : %x, PID : %x", uvcCamera.getVID(), uvcCamera.getPID());
			}
			
			// Any camera the registry still holds is destroyed and unregistered, and its surface
			// released, before a new camera is built from the current connection block.
			if (cameraManager.hasCurrentCamera()) {
				DebugTrace.logMessage(DebugTrace.getMethodName(), "find running camera");
                UVCCamera foundCamera = cameraManager.getCurrentCamera();
                foundCamera.destroy();
                cameraManager.clearCurrentCamera();
                cameraManager.removeCamera(foundCamera);

				if (previewSurface != null) {
					previewSurface.release();
					previewSurface = null;
				}
            }

			// controlBlock must be set by now or this dereference throws.
			uvcCamera = cameraManager.obtainCamera(controlBlock.getProductId(),
					controlBlock.getVendorId(), controlBlock.getFileDescriptor());

			if(uvcCamera == null) {
				DebugTrace.logMessage(DebugTrace.getMethodName(), "createCamera fail");
			}
			else{
				DebugTrace.logMessage(DebugTrace.getMethodName(), "created UVCCamera -> VID : %x, PID : %x"
						, uvcCamera.getVID(), uvcCamera.getPID());
				DebugTrace.logMessage(DebugTrace.getMethodName(), "FD : %d", controlBlock.getFileDescriptor());
				
				DebugTrace.logMessage(DebugTrace.getMethodName(), "mCtrlBlock -> VID : %x, PID : %x"
						, controlBlock.getVendorId(), controlBlock.getProductId());
				// A failed open is only logged: uvcCamera keeps the unopened object, the shutter
				// stays disabled and no preview task is queued.
				int result = uvcCamera.open(controlBlock);
				if(result != 0)
				{
					DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera open error(%d)", result);
				}
				else {
					uvcCamera.SetRecMode(getAudioRecording());

                    vaultMonitor.release();
					
					// the built-in microphone layout is shown only when the built-in microphone is used
					if (!getUseBuiltInMicrophone()) {
						builtInMicVisibility = View.INVISIBLE;
						if (getAudioRecording() == UVCCamera.REC_MODE_VIDEOAUDIO && isAudioSupported()) {
							if (!isLifeCamStudio()) {
								audioVisibility = View.VISIBLE;
							}
						} else {
							// The camera is told it records video only when the built-in
							// microphone is off and the audio branch above was not taken.
							if(getAudioRecording() == UVCCamera.REC_MODE_VIDEO){
								uvcCamera.RecVideoOnly(true);
							}
						}
					}
					if (audioLayout != null) {
						audioLayout.setVisibility(audioVisibility);
					}
					if (builtInMicLayout != null) {
						builtInMicLayout.setVisibility(builtInMicVisibility);
					}
					
					// The external camera controller is started before the preview start task is queued.
					// When a start task is already gated, no second one is queued.
					externalCameraController.start();
                	startPreviewThread();
    			
					if(shutterImageView != null) shutterImageView.setEnabled(true);	// enable ImageView for use to take a still shot of images

					DebugTrace.exitMethod(DebugTrace.getMethodName());
				}
			}
		}
    }

	/**
	 * @brief Stop preview
	 */
	public void stopPreview() {
		// Unlike ReleaseCamera, this does not wait for library tasks, and it always hides both
		// audio layouts and stops audio capture, even with no camera.
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		if (uvcCamera != null) {
			uvcCamera.stopPreview();
			uvcCamera.destroy();

			if (previewSurface != null) {
				previewSurface.release();
				previewSurface = null;
			}
			
            cameraManager.removeCamera(uvcCamera);
            uvcCamera = null;
    	}

		if(shutterImageView != null && mIsExternal) shutterImageView.setEnabled(false);	// disable ImageView for use to take a still shot of images
		if (audioLayout != null) {
			audioLayout.setVisibility(View.INVISIBLE);
		}
		if (builtInMicLayout != null) {
			builtInMicLayout.setVisibility(View.INVISIBLE);
		}

		AudioCapturer.getInstance(CameraFi.getInstanceStatic()).stopCapture();

		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	/**
	 * Static, so they are shared by every instance and survive destroy; captureStill applies them
	 * to saved stills.
	 */
	private static float rotation = (float)0.0;
	private static float scaleX = (float)1.0;
	private static float scaleY = (float)1.0;

	/**
	 * @brief Rotate preview image.
	 * @param rotation Rotation value in degree
	 */
	public void setRotation(float rotation) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		// textureView must have been set by create.
		CameraFi.rotation = rotation;
		textureView.setRotation(CameraFi.rotation);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	/**
	 * @brief Scale preview image.
	 * @param scaleX Scale value of X axis
	 * @param scaleY Scale value of Y axis
	 */

	public void setScale(float scaleX, float scaleY) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		CameraFi.scaleX = scaleX;
		CameraFi.scaleY = scaleY;
		textureView.setScaleX(CameraFi.scaleX);
		textureView.setScaleY(CameraFi.scaleY);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}
	
	/**
	 * Starts true, so updateCameraSettings does nothing until something clears it.
	 */
	public static boolean bOnSurfaceTextureDestroyed = true;
	
	/**
	 * @brief Update camera settings. This function refreshes camera preview window with the updated settings
	 */
	public void updateCameraSettings() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		DebugTrace.logMessage(DebugTrace.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + bOnSurfaceTextureDestroyed);
		if(!bOnSurfaceTextureDestroyed)
		{
			surfaceTextureListener.releaseExternalCamera();
			surfaceTextureListener.attachFirstDevice();
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	
	/**
	 * @brief Prepare the library for video recording. Call this function before starting the recording to precipitate the recording.
	 * @return 0 if successful, otherwise negative integer as an error code.
	 */

	public int setRecording() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		// Returns 1 when there is no camera or when something throws before the native call
		// returns; otherwise the native result. The overlay is picked by the frame's aspect ratio
		// and scaled to the frame size before it is handed over as raw pixels.
		int ret = 1;
		
		try
		{	
			if (uvcCamera != null) {
				String watermarkPath = getWatermarkPath();
				byte[] data = loadBitmapBytes(watermarkPath);
				ret = uvcCamera.SetRecording(data);
				DebugTrace.logMessage(DebugTrace.getMethodName(), "ret:%d", ret);
			}
			else {
				DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera is null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return ret;
	}

	/**
	 * @brief Start video recording.
	 * @return 0 if successful, otherwise an error code.
	 */

	public int startRecording() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		// Codes set here: 3 when tampered, 2 when the license has expired and 1 when no camera
		// exists; otherwise the native StartRecording result.
		int ret = 2;
		
		if(tampered)
		{
			ret = 3;	// Application has been tampered with.
		}
		else{

			if (uvcCamera != null) {
				if(!licenseChecker.isExpired()){
					// update for Video FPS
					setVideoFps();
					// update for Video Bitrate
					setVideoBitrate();
		
					// update for built-in microphone
					if (getUseBuiltInMicrophone()) {
						// The built-in microphone uses rec mode 2 with a fixed 44100 Hz, one
						// channel and 16 bit samples.
						uvcCamera.SetRecMode(2);
						uvcCamera.SetAudioSamplerate_internal(44100);
						uvcCamera.SetAudioChannels_internal(1);
						uvcCamera.SetAudioBit_internal(16);
					}
					else {
						uvcCamera.SetRecMode(getAudioRecording());
						// The camera matched by isLifeCamStudio is forced to mode 1 after the
						// preference is applied, and setAudioSampleRate may still change the mode.
						if(this.isLifeCamStudio()){
							uvcCamera.SetRecMode(1);
						}
						setAudioSampleRate();
					}
					File dir = null;

					// Same location rule as stills, but the public directory is always DCIM.
					if(this.getSaveLocation() == 0){
						 dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), videoSaveDir);
					}
					else{
						dir = new File(this.getMicroSDCardDirectory(), videoSaveDir);
					}

					boolean ret_ = dir.mkdirs();
					DebugTrace.logMessage(DebugTrace.getMethodName(), "dir_.mkdirs():" + ret_);
					
					long curTime = System.currentTimeMillis();
					Date   curDate = new Date(curTime);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");

					// With the prefix cam_, the path is the directory plus cam_, a yyMMdd_HHmmss
					// time and .mp4; the formatter uses the default locale, unlike getTimestamp.
					lastRecordingPath = dir.getPath();					
					lastRecordingPath = lastRecordingPath + "/" + this.getPrefix(1) + dateFormat.format(curDate) + ".mp4";

					String path = "";
					if(recMode == 32){
						path = RtmpUrl;
					}
					else{
						path = lastRecordingPath;
					}
					
					ret = uvcCamera.StartRecording(licenseChecker.isIntro(),path);
					
					DebugTrace.logMessage(DebugTrace.getMethodName(), "ret:%d", ret);				
				}
				else{
					ret = 2;
					DebugTrace.logMessage(DebugTrace.getMethodName(), "License for the record has expired.");				
				}
			}
			else {
				ret = 1;	// no camera
				DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera is null");
			}
			
			if (DEBUG) {
				if(mShowToastMessage)
					Toast.makeText(appContext, String.format("ret:%d", ret), Toast.LENGTH_SHORT).show();
			}
			
			DebugTrace.exitMethod(DebugTrace.getMethodName());
		}
		
		return ret;
	}

	/**
	 * The frame rate is fixed at 25 regardless of the camera's format.
	 */
	private void setVideoFps() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		int videoFps = 25;

		if (uvcCamera != null) {
				uvcCamera.SetVideoFPS(videoFps);
		}
		else {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera is null");
		}
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	private void setVideoBitrate() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
    	int videoBitrate = 10000000;

    	final VideoFormatInfo descriptor = vaultSettings.getSelectedDeviceInfo();	
		int w = descriptor.getWidth();
		int h = descriptor.getHeight();
		// The bitrate steps by pixel count: up to 640x480 (307200) gives 1 Mbps, up to 1280x720
		// (921600) gives 5 Mbps, and larger gives 10 Mbps, so 800x600 (480000) gets 5 Mbps. A
		// format must be selected.
		int product = w*h;
		if(product<=640*480)
		{
			videoBitrate = 1000*1000;
		}
		else if(product<=1280*720)
		{
			videoBitrate = 5*1000*1000;
		}
		else
		{
			videoBitrate = 10*1000*1000;
		}

		uvcCamera.SetVideoBitrate(videoBitrate);
		DebugTrace.exitMethod(DebugTrace.getMethodName());    	
	}
	
	/**
	 * Returns -65536 with the array untouched when no camera exists. Callers read element 0 as the
	 * count and element 1 as the first rate, and the logging loop reads count plus two elements,
	 * so the array must be that long.
	 */
	public int getAudioSamplerateList(int[] samplerateList ) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int ret = -65536;
		if (uvcCamera != null) {
			ret = uvcCamera.GetAudioSamplerateList(samplerateList);
			
			DebugTrace.logMessage(DebugTrace.getMethodName(), "ret : %d",ret);
			for(int idx=0; idx<samplerateList[0]+2; idx++){
				DebugTrace.logMessage(DebugTrace.getMethodName(), "samplerateList[%d] : %d\n",idx, samplerateList[idx]);
			}
			
		}
		else{
			DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera is null");
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return ret;
	}
	
	/**
	 * Uses the first listed rate, or 48000 for the camera matched by isHdTvCam. With no rates, the
	 * mode falls back to video only in muxing mode and to video and audio in live mode.
	 */
	private void setAudioSampleRate() {
  		DebugTrace.enterMethod(DebugTrace.getMethodName());

		if (uvcCamera != null) {
			int [] samplerateList_ = new int[32];
			getAudioSamplerateList(samplerateList_);

			if (samplerateList_[0] > 0) {
				DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera.SetAudioSamplerate(samplerateList[1]);");

				if(isHdTvCam()){
					uvcCamera.SetAudioSamplerate(48000);
				}
				else{
					uvcCamera.SetAudioSamplerate(samplerateList_[1]);
				}
			}
			else {				
				DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera.SetRecMode(UVCCamera.REC_MODE_VIDEO);");
				if (recMode == UVCCamera.RECORDER_MUXING_MODE) {
					uvcCamera.SetRecMode(UVCCamera.REC_MODE_VIDEO);
				}
				else if (recMode == UVCCamera.RECORDER_VLIVE_MODE) {
					uvcCamera.SetRecMode(UVCCamera.REC_MODE_VIDEOAUDIO);
				}				
			}			
		}
		else {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera is null");
		}

		DebugTrace.exitMethod(DebugTrace.getMethodName());
    }
	
	/**
	 * @brief Stop video recording.
	 * @return 0 if successful, otherwise negative integer as an error code.
	 */
    public int stopRecording() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int ret;
		
		if (uvcCamera != null) {
		    ret = uvcCamera.StopRecording();
			DebugTrace.logMessage(DebugTrace.getMethodName(), "ret:%d", ret);
		}
		else {
		    // Returns 1 when there is no camera; the scan of lastRecordingPath runs either way,
		    // even if no recording was started.
		    ret = 1;
			DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera is null");
		}
		
		// scan the recorded media
		MediaScanner.scan(appContext, lastRecordingPath);
		
		if (DEBUG) {
			if(mShowToastMessage)
				Toast.makeText(appContext, String.format("ret:%d", ret), Toast.LENGTH_SHORT).show();
		}
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
    	return ret;
    }
    


	/*
	 *-----------------------------------------------------------------------
	 * Watermark manager
	 *-----------------------------------------------------------------------
	 *
	 */
    
    private String getFallbackPath() {
    	
    	// Copies the bundled not-supported image into the cache on every call and returns its path
    	// even when the copy failed.
    	final String cacheDir = appContext.getCacheDir().getAbsolutePath();
		final String WATERMARK_EMPTY = cacheDir + "/notsupport.png";
 		try {
			ResourceCopier.copyResource("/watermark/notsupport.png", WATERMARK_EMPTY);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    	DebugTrace.exitMethod(DebugTrace.getMethodName());
    	
    	return WATERMARK_EMPTY;
    }

	
    private String getWatermarkPath() {
    	DebugTrace.enterMethod(DebugTrace.getMethodName());
    	
    	String watermarkPath = "";
    	String intro = "";
    	String cacheDir = "";

    	final VideoFormatInfo descriptor = vaultSettings.getSelectedDeviceInfo();
		int w = descriptor.getWidth();
		int h = descriptor.getHeight();
		// The ratio is width over height times 100, truncated: 640x480 gives 133, 720x480 gives
		// 150 and 1280x720 gives 177, which picks the 133, 150 and 177 images.
		int ratio = (int) (((double)w/(double)h)*100);

		if( ratio <= 133 ){ // up to 4:3
			cacheDir = appContext.getCacheDir().getAbsolutePath();
			intro = cacheDir + "/intro_133.png";
			watermarkPath = "/watermark/intro_133.png";
			DebugTrace.logMessage(DebugTrace.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s",w , h, ratio ,intro);
		}
		else if(ratio <= 150 ){ // up to 3:2
			cacheDir = appContext.getCacheDir().getAbsolutePath();
			intro = cacheDir + "/intro_150.png";
			watermarkPath = "/watermark/intro_150.png";
			DebugTrace.logMessage(DebugTrace.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s",w , h, ratio ,intro);
		}
		else { // wider
			cacheDir = appContext.getCacheDir().getAbsolutePath();
			intro = cacheDir + "/intro_177.png";
			watermarkPath = "/watermark/intro_177.png";
			DebugTrace.logMessage(DebugTrace.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s",w , h, ratio ,intro);
		}

		try {
			ResourceCopier.copyResource(watermarkPath, intro);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

    	DebugTrace.exitMethod(DebugTrace.getMethodName());
		
		return intro;
	}
       
    /**
     * Decodes the image, scales it to the selected frame size and returns its raw pixels row by
     * row with no header; at four bytes per pixel, 640x480 gives 1228800 bytes.
     */
    private byte[] loadBitmapBytes(String imagePath) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		ByteBuffer buffer = null;
		
    	final Drawable watermark = BitmapDrawable.createFromPath(imagePath);
        final Bitmap bitmapFromFile = ((BitmapDrawable) watermark).getBitmap();
        
        try {
        		final VideoFormatInfo descriptor = vaultSettings.getSelectedDeviceInfo();
        		int w = descriptor.getWidth();
        		int h = descriptor.getHeight();
        		Bitmap resized = Bitmap.createScaledBitmap(bitmapFromFile, w, h, true);
        		buffer = ByteBuffer.allocate(resized.getByteCount());
                resized.copyPixelsToBuffer(buffer);               
        } catch(Exception e) {
            DebugTrace.logMessage(DebugTrace.getMethodName(), e.toString());
        }
        
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		
    	return buffer.array();
    }
    
    /**
     * Same as loadBitmapBytes but always scales to 720x480, which is 1382400 bytes at four bytes
     * per pixel.
     */
    private byte[] loadBitmapBytes720(String imagePath) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		ByteBuffer buffer = null;
		
    	final Drawable watermark = BitmapDrawable.createFromPath(imagePath);
        final Bitmap bitmapFromFile = ((BitmapDrawable) watermark).getBitmap();
        
        try {
        		Bitmap resized = Bitmap.createScaledBitmap(bitmapFromFile, 720, 480, true); //720X480
        		buffer = ByteBuffer.allocate(resized.getByteCount());
                resized.copyPixelsToBuffer(buffer);               
        } catch(Exception e) {
            DebugTrace.logMessage(DebugTrace.getMethodName(), e.toString());
        }
        
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		
    	return buffer.array();
    }

	/**
	 * @brief Set FPS of camera's frame rate.
	 * @param fps camera's frame rate value
	 * @return 0 if successful, otherwise negative integer as an error code
	 */
	public int SetVideoFPS(int fps) {
		// These control passthroughs call the current camera directly, so a camera must be open.
		return uvcCamera.SetVideoFPS(fps);
	}

	/**
	 * @brief Set camera's video recording bit rate.
	 * @param bitrate camera's recording bit rate to set
	 * @return 0 if successful, otherwise negative integer as an error code
	 */

	public int SetVideoBitrate(int bitrate) {
		return uvcCamera.SetVideoBitrate(bitrate);
	}

	/**
	 * @brief Camera input terminal control
	 * @param selector camera input terminal control selector
	 * @param value camera input terminal control value
	 * @return 0 if successful, otherwise negative integer as an error code
	 */

	public int SetCameraInputTerminalControl(int selector, int value) {
		return uvcCamera.SetCameraInputTerminalControl(selector, value);
	}

	/**
	 * @brief Get camera input terminal control.
	 * @param selector camera input terminal control selector
	 * @return control value
	 */

	public int GetCameraInputTerminalControl(int selector) {
		return uvcCamera.GetCameraInputTerminalControl(selector);
	}

	/**
	 * @brief Set camera processing unit control value.
	 * @param control processing unit control
	 * @param value Input Value
	 * @return 0 if successful, otherwise negative integer as an error code
	 */
	public int SetCameraProcessingUnitControl(int control, int value) {
		return uvcCamera.SetCameraProcessingUnitControl(control, value);
	}

	/**
	 * @brief Get camera processing unit control value.
	 * @param control processing unit control
	 * @return Value
	 */
	public int GetCameraProcessingUnitControl(int control) {
		return uvcCamera.GetCameraProcessingUnitControl(control);
	}

	/**
	 * @brief Get enableInputUnitControl and enableProcessingUnitControl.
	 * @param enableInputUnitControl array will contain enableInputUnitControl values
	 * @param enableProcessingUnitControl array will contain enableProcessingUnitControl values
	 * @return 0 if successful, otherwise negative integer as an error code
	 */
	public int GetEnableControl(int []enableInputUnitControl, int []enableProcessingUnitControl) {
		return uvcCamera.GetEnableControl(enableInputUnitControl, enableProcessingUnitControl);
	}

	/**
	 * saveType 0 reads the image prefix and any other value the video prefix; the default is an
	 * empty string.
	 */
	public String getPrefix(int saveType){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		final Context context = activity;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = saveType == 0 ? "image_prefix" : "video_prefix";
		final String prefix = prefs.getString(key, "");
		DebugTrace.exitMethod(DebugTrace.getMethodName());

		return prefix;
	}

	public void setPrefix(int saveType,String prefix){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		final Context context = activity;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = saveType == 0 ? "image_prefix" : "video_prefix";
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, prefix);
		editor.commit();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}


	/**
	 * Defaults to 0; this class only stores and returns the value.
	 */
	public int getVolumeKeyFunction(){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		final Context context = activity;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = "volume_key_function";
		final int value = prefs.getInt(key, 0);
		DebugTrace.exitMethod(DebugTrace.getMethodName());

		return value;
	}

	public void setVolumeKeyFunction(int value){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		final Context context = activity;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = "volume_key_function";
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	/**
	 * Defaults to 0, which selects the public directory in createDatedFile and startRecording.
	 */
	public int getSaveLocation(){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		final Context context = activity;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = "save_location";
        final int spSaveLocation = prefs.getInt(key, 0);
		DebugTrace.exitMethod(DebugTrace.getMethodName());

		return spSaveLocation;
	}

	public void setSaveLocation(int value){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		final Context context = activity;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = "save_location";
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
		DebugTrace.exitMethod(DebugTrace.getMethodName());
	}

	/**
	 * Returns -65536 when no camera is open; recvExtensionMsg uses the same code.
	 */
	public int sendExtensionMsg(int[] buf, int length) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int ret = -65536;
		UVCCamera uvcCamera = getUVCCamera();
		
		if (uvcCamera != null) {
			ret = uvcCamera.sendExtensionMsg(buf, length);
		}
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		
		return ret;
	}
	
	public int recvExtensionMsg(int[] buf, int length) {
		int ret = -65536;
		UVCCamera uvcCamera = getUVCCamera();
		
		if (uvcCamera != null) {
			ret = uvcCamera.recvExtensionMsg(buf, length);
		}
		
		return ret;
	}
	
	/**
	 * On API 19 and up this takes the second app-specific external files directory, only when
	 * exactly two exist and the second is available; otherwise it returns an empty string. Older
	 * levels ask SdCardPathFinder.
	 */
	public String getMicroSDCardDirectory() {
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		String path = "";	// extSDCard
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final File[] dirs = ContextCompat.getExternalFilesDirs(activity.getApplicationContext(), null);
			DebugTrace.logMessage(DebugTrace.getMethodName(), "file.length : %d", dirs.length);
			if (dirs.length == 2) {
				if (dirs[1] != null) {
					path = dirs[1].toString();
				}
			}
		}
		else {
			path = SdCardPathFinder.findPath();
		}

		DebugTrace.exitMethod(DebugTrace.getMethodName());
		
		return path;
	}    

    /**
     * 0 selects the photo subdirectory and any other value the video one.
     */
    public String getSaveDirectory(int saveType) {
    	return saveType == 0? photoSaveDir : videoSaveDir;
    }

	public static boolean getShowToastMessage() {
		return mShowToastMessage;
	}

    /**
     * The audio level state is static, so VolumeCallback can update it without an instance.
     */
    private static int audioSampleCount = 0;
    private static long audioPeak = 0;
	private static int audioInputStrength = 0;	// audio input strength in percent
	private static long sampleScale8 = 128;		// divisor for 8 bit samples
	private static long sampleScale16 = 32768;		// divisor for 16 bit samples
	private static long sampleScale24 = 8388608;	// divisor for 24 bit samples
    /**
     * @brief Audio callback. Refreshes the audio input strength on every fifth call.
	 * @param bytes audio raw bytes
	 * @param size size of audio raw bytes
	 * @param channels number of audio channels
	 * @param bitsPerSample bits per sample
     */
	public static void VolumeCallback(byte []bytes, int size, int channels, int bitsPerSample){
		// Only every fifth callback computes a level. bitsPerSample is the bits per sample, and 8, 16 and
		// 24 are the only widths scaled; any other width gives strength 0. Example: a 16 bit peak
		// of 16384 gives 16384/32768 = 0.5, so 50. A full-scale negative 16 bit sample gives
		// 32768/32768, so 100.
		audioSampleCount++;

		int refreshInterval = 5;
		if(audioSampleCount%refreshInterval == 0){
			long curPeak = GetMaximumSampleValue(bytes, size, bitsPerSample, channels);
			// audioPeak keeps the highest peak seen since the class loaded, but only the current
			// peak feeds the strength, so the level follows the latest buffer.
			audioPeak = audioPeak < curPeak ? curPeak : audioPeak;
			float sampleScale = 0.0f;
			if (bitsPerSample == 8) {
				sampleScale = (float)curPeak / sampleScale8;
			}
			else if (bitsPerSample == 16) {
				sampleScale = (float)curPeak / sampleScale16;
			}
			else if (bitsPerSample == 24) {
				sampleScale = (float)curPeak / sampleScale24;
			}
			// The cast truncates: a 16 bit peak of 16383 gives 0.49997, so 49.
			audioInputStrength = (int)(sampleScale * 100);	// percentage, 100%
		}
	}
	
	/**
	 * Returns the level that VolumeCallback updates; it keeps its last value until cleared.
	 */
	public int getAudioInputStrength(){
		return audioInputStrength;
	}
	
	public void clearAudioInputStregth(){
		audioInputStrength = 0;
	}

    /**
     * @brief get maximum sample value of audio buffer
	 * @param soundBytes audio buffer
	 * @param bufferLen buffer length
	 * @param pcmFormatBit valid bit length of a sample
	 * @param numChan number of sound channels
     */
	public static long GetMaximumSampleValue(final byte[] soundBytes,final int bufferLen, final int pcmFormatBit, final int numChan){
		// Samples are little-endian signed PCM, and the sign comes from the top bit of each
		// sample's last byte. pcmFormatBit must be at least 8, or the division throws
		// ArithmeticException. Any other width returns the peak gathered so far.
		long 	peak = 0;
		int val;
		int idx = 0;
		// The sample count comes from bytes per sample alone and channels are not separated, so 8
		// bytes of 16 bit stereo give 4 samples and one peak across both channels.
		int bytesPerSample = pcmFormatBit/8;
		int numSamples = bufferLen/bytesPerSample;
		int sampleIdx;
		
		for(sampleIdx = 0; sampleIdx < numSamples; ++sampleIdx){
			idx 	= sampleIdx * bytesPerSample;
			// For an 8 bit sample 0xFF the top bit is set, so val starts as 0xFFFFFF00 and the OR
			// gives -1, whose absolute value is 1.
			val = (soundBytes[(bytesPerSample - 1) + idx] & 0x80) == 0x80 ? 0xffffffff << pcmFormatBit : 0;	// 0xffffffff for sign extension
			switch(pcmFormatBit) {
			case 8:// 8 bit signed pcm
				val 	|= (soundBytes[idx+0]&0xff) << 0;
				break;
			case 16:// 16 bit signed pcm
				val 	|= (soundBytes[idx+0]&0xff) << 0;
				val 	|= (soundBytes[idx+1]&0xff) << 8;
				break;
			case 24:// 24 bit signed pcm
				val 	|= (soundBytes[idx+0]&0xff) << 0;
				val 	|= (soundBytes[idx+1]&0xff) << 8;
				val 	|= (soundBytes[idx+2]&0xff) << 16;
				break;
			default:
				return peak;
			}
			
			if (peak < Math.abs(val)) peak = Math.abs(val);
		}
		
		return peak;
	}

    
    /**
     * @brief Called when a still image is captured.
	 * @param buf image buffer
	 * @param size buffer size
	 * @param bufferType 1 for an RGBA buffer, otherwise a JPEG buffer
     */
	public static void StillTriggerCallback(byte[] buf, int size, int bufferType){
		// Native callback for stills: it works on the static instance, takes the frame size from
		// the selected format rather than from the buffer, and reports through sendPictureTake
		// with access 1.
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		DebugTrace.logMessage(DebugTrace.getMethodName(), "bufSize : %d",size);	
		
		CameraFi context = CameraFi.getInstance();
		boolean success = true;
		FileOutputStream out = null;
		
		try
		{	
			File file;
			Bitmap bitmapImage = null;

			final VideoFormatInfo descriptor = vaultSettings.getSelectedDeviceInfo();

			if(bufferType ==1)
			{
				int wd =descriptor.getWidth();
				int ht = descriptor.getHeight();
				
				DebugTrace.logMessage(DebugTrace.getMethodName(), "recv rgba buffer\n");
				
				file = context.createDatedFile(Environment.DIRECTORY_DCIM, ".jpg");
				// The file is opened before decoding, so a later failure leaves it on disk; a null
				// file from createDatedFile throws here and is reported as failure.
				out = new FileOutputStream(file);

				int [] imgBuf = new int[context.resolution];
				int pixelIndex = 0;
				
				for(pixelIndex = 0; pixelIndex < size / 4; pixelIndex++)
				{
					// RGBA bytes to ARGB pixel; alpha only keeps the byte's sign-extended high bits
					final int R = buf[ (pixelIndex * 4) + 0 ] & 0xff;
					final int G = buf[ (pixelIndex * 4) + 1 ] & 0xff;
					final int B = buf[ (pixelIndex * 4) + 2 ] & 0xff;
					final int A = buf[ (pixelIndex * 4) + 3 ] & 0xff000000;
					
					imgBuf[pixelIndex] = (R << 16) | (G << 8) | B | A;
				}
				
				bitmapImage = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
				if(bitmapImage == null)
				{
					DebugTrace.logMessage(DebugTrace.getMethodName(), "createBitmap fail");
					out.close();
					sendPictureTake(1,false);
					return;
				}
				else{
					bitmapImage.setPixels(imgBuf, 0, wd, 0, 0, wd, ht);
				}
			}
			else
			{
				DebugTrace.logMessage(DebugTrace.getMethodName(), "recv jpeg buffer\n");
				
				file = context.createDatedFile(Environment.DIRECTORY_DCIM, ".jpg");
				out = new FileOutputStream(file);				
				
				// decodeByteArray returns null for bytes it cannot decode, and the compress call
				// below then throws into the catch.
				bitmapImage = BitmapFactory.decodeByteArray(buf, 0, size);
			}

			if(context.licenseChecker.isWatermark())
			{
    			//copy watermark.png to cache directory
    			String exportpath	= appContext.getCacheDir().getAbsolutePath() +"/watermark.png";
                ResourceCopier.copyResource("/watermark/watermark.png",
                		exportpath);
                
                //overlay watermark
                Drawable watermark = BitmapDrawable.createFromPath(exportpath);
                Bitmap bitmapWatermark = ((BitmapDrawable) watermark).getBitmap();
                
				bitmapImage = context.overlayBitmap(bitmapImage, bitmapWatermark);
    		}

			if(!bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out))
			{
				DebugTrace.logMessage(DebugTrace.getMethodName(), "bitmat compress fail");
				throw new IOException("bitmap compress fail");
			}
			out.close();
			
			DebugTrace.logMessage(DebugTrace.getMethodName(), "file.getPath() : %s", file.getPath());
			MediaScanner.scan(appContext, file.getPath());
			
			if (DEBUG) {
				if(mShowToastMessage)
					Toast.makeText(appContext,
							String.format("width : %d, height : %d", bitmapImage.getWidth(), bitmapImage.getHeight()), Toast.LENGTH_SHORT).show();
			}
			
			if(mShowToastMessage)
				Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
			
		}
		catch (Exception e) {
			String message = e.getMessage();
			DebugTrace.logMessage(DebugTrace.getMethodName(), message);
			e.printStackTrace();
			success = false;
			AsyncHttpClient.silentCloseOutputStream(out);
		}

		sendPictureTake(1,success);

		DebugTrace.exitMethod(DebugTrace.getMethodName());	
	}
    
    /**
     * Returns -65536 when no camera is open; otherwise the camera fills the array.
     */
    public int getStillResolution(int[] resolution){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		int ret = -65536;
		UVCCamera uvcCamera = getUVCCamera();
		
		if (uvcCamera != null) {
			ret = uvcCamera.GetStillResolution(resolution);
		}
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		
		return ret;
    }
    
    public void setStillResolutionIdx(int index, int width, int height){
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		UVCCamera uvcCamera = getUVCCamera();
		
		if (uvcCamera != null) {
			uvcCamera.SetStillResolutionIdx(index, width, height);
		}
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());    	
    }

    /**
     * @brief Set built-in microphone volume level, in percentage.
	 * @param volume volume level in percentage
	 *
	 * @return 0 if successful, otherwise negative integer as an error code
     */
    public int setAudioVolume(int volume) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
    	// Returns -65536 when no camera is open; otherwise the native result.
    	int ret = -65536;
		UVCCamera uvcCamera = getUVCCamera();
		
		if (uvcCamera != null) {
			ret = uvcCamera.SetAudioVolume(volume);   
		}
		
		DebugTrace.logMessage(DebugTrace.getMethodName(), "ret:%d", ret);
		DebugTrace.exitMethod(DebugTrace.getMethodName());
    	
    	return ret;
    }


	/**
	 * Counts as supported when the camera lists at least one sample rate.
	 */
	private boolean isAudioSupported(){
		boolean result = false;
		DebugTrace.enterMethod(DebugTrace.getMethodName());

		if (uvcCamera != null) {
			int [] samplerateList_ = new int[32];
			getAudioSamplerateList(samplerateList_);
			if (samplerateList_[0] > 0) {
				result = true;
			}
		}
		else {
			DebugTrace.logMessage(DebugTrace.getMethodName(), "mUVCCamera is null");
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());
		return result;
	}

	/**
	 * True only for the vendor and product id pair written here when the reported name also equals
	 * the expected string. The device comes from the monitor list at getCurCameraLocation, so that
	 * index must be valid.
	 */
	private boolean isLifeCamStudio(){
		boolean result = false;
		UsbDevice usbDevice = (UsbDevice) getUSBMonitor().getUsbDevices().get(getCurCameraLocation());
		String reportedProductName = getReportedProductName(usbDevice);

		if(usbDevice.getVendorId()==0x45E && usbDevice.getProductId()==0x772) {
			if(reportedProductName.equals("Microsoft\u00ae LifeCam Studio(TM)")){
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same pattern as isLifeCamStudio, with a different id pair and name.
	 */
	private boolean isHdTvCam(){
		boolean result = false;
		UsbDevice usbDevice = (UsbDevice) getUSBMonitor().getUsbDevices().get(getCurCameraLocation());
		String reportedProductName = getReportedProductName(usbDevice);
		if(usbDevice.getVendorId()==0x4FC && usbDevice.getProductId()==0x1) {
			if(reportedProductName.equals("HD TV CAM")){
				result = true;
			}
		}
		return result;
	}

    /**
     * Releases through the surface listener but leaves bOnSurfaceTextureDestroyed unchanged.
     */
    public void onSurfaceTextureDestroyed() {
		surfaceTextureListener.releaseExternalCamera();
	}
    
    // Event Listener
    
	private static EventListener pictureTakeListener = null;
	
	/**
	 * The listener is static, so the last one set receives events from every capture path, native
	 * still callbacks included.
	 */
	public void setOnPictureTakeListener(final EventListener listener)
    {
		pictureTakeListener = listener;
    }

    /**
     * access is 0 for captures started by captureStill and 1 for native still callbacks. With no
     * listener the event is dropped, and the listener runs on the caller's thread.
     */
    public static void sendPictureTake(final int access, final boolean success)
    {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		DebugTrace.logMessage(DebugTrace.getMethodName(), "action:%d, result:" + success,access);

		if(pictureTakeListener != null)
		{
    		final EventListener listener = pictureTakeListener;    		
    		listener.onEvent(access, success);	
		}
		DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

	/**
	 * Zero-length buffers and calls with no camera are dropped before reaching native code.
	 */
	public void capturedAudioReceived(final byte data[],final int len, long timestamp)  {
		if (uvcCamera != null) {
			if(len != 0) {
				uvcCamera.audioDataCallback_internal(data, len);
			}
		}
	}

	public void setHideUVCCameraTextureView(boolean hide) {
		DebugTrace.enterMethod(DebugTrace.getMethodName());
		
		DebugTrace.logMessage(DebugTrace.getMethodName(), "hideUVCCameraTextureView:" + hide);   	
		textureView.setHideUVCCameraTextureView(hide);
		
		DebugTrace.exitMethod(DebugTrace.getMethodName());    	
	}
		
	/**
	 * Starts in muxing mode; setRecLiveMode switches to live mode, and no method here switches it
	 * back.
	 */
	private int recMode = UVCCamera.RECORDER_MUXING_MODE;
	
	public void setRecLiveMode() {
		recMode = UVCCamera.RECORDER_VLIVE_MODE;	
	}
	
	 /**
	  * Stores the band used by layoutPreview and passes it to the view; the preview is
	  * repositioned on the next layout pass.
	  */
	 public void setUVCCameraTextureViewPortraitPosition(int x, int percent) {
		 portraitX = x;
		 portraitPercent = percent;
		 textureView.setUVCCameraTextureViewPortraitPosition(portraitX, portraitPercent);
	 }
	 
	 // get status bar height
    private int getStatusBarHeight() { 
		 DebugTrace.enterMethod(DebugTrace.getMethodName());

       int statusBarHeight = 0;
       Rect rectangle = new Rect();
       Window window = activity.getWindow();
       window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
       // The top of the window's visible display frame is taken as the status bar height.
       statusBarHeight = rectangle.top;
       
		 DebugTrace.logMessage(DebugTrace.getMethodName(), "statusBarHeight:%d", statusBarHeight);
		 DebugTrace.exitMethod(DebugTrace.getMethodName());
       
       return statusBarHeight;
    }
}
