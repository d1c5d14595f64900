/*
 * Wraps a native camera object, reached through the handle mNativePtr, which nearly every method
 * passes to a matching native function together with its own arguments. Lifecycle order:
 * construct, which creates the native object; open with a CameraConnection; set a preview Surface;
 * then preview, record or adjust controls; close releases the connection; destroy also frees the
 * native object and zeroes the handle. startPreview, stopPreview and Start_internal return -1
 * without a native call until open has stored a connection, and SetResolution does nothing in that
 * state. The two control getters share one reused int slot for their results.
 */
package com.dradalia.usb;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

public class UVCCamera {
	
	public static final int YUYV	= 3;
	public static final int MJPEG	= 9;
		
	/**
	 * The recorder values and the rec mode values use separate bits (0x10, 0x20, 0x01, 0x02), so
	 * they do not overlap; what combinations SetRecMode accepts is decided on the native side.
	 */
	public static final int RECORDER_MUXING_MODE 	= 	0x0010;
	public static final int RECORDER_VLIVE_MODE		=	0x0020;
	
	public static final int REC_MODE_VIDEO			=	0x0001;
	public static final int REC_MODE_VIDEOAUDIO		=	0x0002;
	
	private static final String TAG = UVCCamera.class.getSimpleName();

	private static boolean isLoaded;

	/**
	 * Handle of the native object; 0 means none was created or it has been destroyed.
	 */
	protected long mNativePtr;

	/**
	 * One-element out-parameter shared by both control getters; each call overwrites slot 0. Only
	 * the constructors that create a native object allocate it.
	 */
	private int[] uvc_control_value;
	 
	/**
	 * vendorID, productID and devfd are only stored and returned by their accessors; open takes
	 * these values from the CameraConnection instead.
	 */
	private int vendorID;
	
	private int productID;
	
	private int devfd;

	private boolean mHasbacklight = false;
	private boolean mHasbrightness = false;
	private boolean mHascontrast = false;
	private boolean mHashue = false;
	private boolean mHassaturation = false;
	private boolean mHassharpness = false;
	private boolean mHasgamma = false;
	
	static {
		if (!isLoaded) {
			isLoaded = true;
		}
	}
	
	public UVCCamera() {
		mNativePtr = nativeCreate();
		uvc_control_value = new int[1];
	}
	
	/**
	 * With false, no native object is created, and mNativePtr keeps its default of 0.
	 */
	public UVCCamera(boolean internal) {
		if(internal){
			mNativePtr =  nativeCreate_internal();
			uvc_control_value = new int[1];
		}
	}
	
	public int getPID() {
		return productID;
	}

	public void setPID(int pid) {
		this.productID = pid;
	}
	
	public int getVID() {
		return vendorID;
	}

	public void setVID(int vid) {
		this.vendorID = vid;
	}
	
	public void setFD(int fd){
		this.devfd = fd;
	}
	
	public int getFD(){
		return devfd;
	}
		
	/**
	 * Non-null between open and close; several methods treat it as the sign that the camera is
	 * opened.
	 */
	private CameraConnection mCtrlBlock;
	
	/**
	 * The connection is stored before the native call and kept whatever nativeConnect returns;
	 * that result is passed back unchanged to the caller.
	 */
	public int open(final CameraConnection ctrlBlock) {
		mCtrlBlock = ctrlBlock;
		return nativeConnect(mNativePtr, mCtrlBlock.getVendorId(), mCtrlBlock.getProductId(), mCtrlBlock.getFileDescriptor(), mCtrlBlock.getDeviceName());

	}
	
	/**
	 * Releases the native connection but keeps the native object, which destroy frees afterwards;
	 * clearing mCtrlBlock makes the gated methods return -1 or do nothing again.
	 */
	public void close() {
		if (mNativePtr != 0) {
	        nativeRelease(mNativePtr);
		}
        mCtrlBlock = null;
    }
	
	private void setPreviewDisplay(SurfaceHolder holder){
		nativeSetPreviewDisplay(mNativePtr, holder.getSurface());
	}
	
	private void setPreviewTexture(SurfaceTexture surf){
		Surface previewSurface = new Surface(surf);
		nativeSetPreviewDisplay(mNativePtr, previewSurface);
	}
	
	/**
	 * Returns the native result code; unlike the preview start and stop methods, it does not check
	 * for an open connection.
	 */
	public int setPreviewDisplay(Surface surface){
		return nativeSetPreviewDisplay(mNativePtr, surface);
	}
	
	/**
	 * Returns -1 without touching native code when open has not been called, or after close.
	 */
	public int startPreview() {
		int result = -1;
		if (mCtrlBlock != null) {
			result = nativeStartPreview(mNativePtr);
		}
		return result;
	}
	
	public int stopPreview(){
		int result = -1;
		if (mCtrlBlock != null) {
			result = nativeStopPreview(mNativePtr);
		}
		return result;
	}

	/**
	 * close runs first so the connection is released before the object is freed. Zeroing the
	 * handle afterwards means a second destroy skips both native calls.
	 */
	public void destroy() {
		close();
		if (mNativePtr != 0) {
			nativeDestroy(mNativePtr);
			mNativePtr = 0;
		}
	}
	
	private void startCapture(final Surface surface){
		if ((mCtrlBlock == null) || surface == null)
			throw new NullPointerException("startCapture");
		nativeSetCaptureDisplay(mNativePtr, surface);
	}
	
	private void stopCapture() {
		if (mCtrlBlock != null) {
			nativeSetCaptureDisplay(mNativePtr, null);
		}
	}
	
	/**
	 * Silently does nothing before open, and returns no result to show whether the native side
	 * accepted the format.
	 */
	public void SetResolution(int format, int width, int height, int fps) {
			if (mCtrlBlock != null) {
				nativeSetResolution(mNativePtr, format, width, height, fps);
			}
	}
	
	public int GetUVCDevInfo(int[] devInfo) {
		return nativegetUVCDevInfo(mNativePtr, devInfo);
	}
	
	/**
	 * The caller's arrays are passed to native code as out-parameters; the int result comes from
	 * native code.
	 */
	public int GetUVCCapBuf(byte[] capbuf, int[] frameParams, int bufLength) {
		return nativegetUVCGetCaptureBuf(mNativePtr, capbuf, frameParams, bufLength);
	}

	
	private String GetLastError() {
		return nativegetLastError(mNativePtr);
	}
	
	// Input Terminal Specific Controls
	public final int SCANNING_MODE 					= 0;
	/**
	 * These selector values are per-instance final fields, not static, so an instance is needed to
	 * read them. They are passed as controlSelector to the input terminal get and set methods.
	 */
	public final int AE_MODE 						= 1;
	public final int AE_PRIORITY 					= 2;
	public final int EXPOSURE_ABS 					= 3;
	public final int EXPOSURE_REL 					= 4;
	public final int FOCUS_ABS 						= 5;
	public final int FOCUS_REL 						= 6;
	public final int IRIS_ABS 						= 7;
	public final int IRIS_REL 						= 8;
	public final int ZOOM_ABS 						= 9;
	public final int ZOOM_REL 						= 10;
	public final int PANTILT_ABS 					= 11;
	public final int PANTILT_REL 					= 12;
	public final int ROLL_ABS 						= 13;
	public final int ROLL_REL 						= 14;
	public final int reserved 						= 15;
	public final int reserved0 						= 16;
	public final int FOCUS_AUTO 					= 17;
	public final int PRIVACY 						= 18;
	public final int reserved1 						= 19;
	public final int DIGITAL_WINDOW 				= 20;
	public final int DIGITAL_ROI 					= 21;
	public final int reserved2 						= 22;
	public final int reserved3 						= 23;
	
	// Processing Unit Specific Controls
	public final int BRIGHTNESS 					= 0;
	/**
	 * Numbering restarts at 0 for this group, so the same int means a different control depending
	 * on the method: 1 is AE_MODE for SetCameraInputTerminalControl but CONTRAST for
	 * SetCameraProcessingUnitControl.
	 */
	public final int CONTRAST 						= 1;
	public final int HUE 							= 2;
	public final int SATURATION 					= 3;
	public final int SHARPNESS 						= 4;
	public final int GAMMA 							= 5;
	public final int WHITE_BALANCE_TEMPERATURE 		= 6;
	public final int WHITE_BALANCE_COMPONENT 		= 7;
	public final int BACKLIGHT_COMPENSATION 		= 8;
	public final int GAIN 							= 9;
	public final int POWERLINE_FREQENCY 			= 10;
	public final int HUE_AUTO 						= 11;
	public final int WHITE_BALANCE_TEMPERATURE_AUTO = 12;
	public final int WHITE_BALANCE_COMPONENT_AUTO 	= 13;
	public final int DIGITAL_MULTIPLIER 			= 14;
	
	
	/**
	 * Returns the native int as it is, not a boolean.
	 */
	public int IsRunning() {
		return nativeCameraIsRunning(mNativePtr);
	}
	
	public String GetLibraryVersion() {
		return nativegetLibraryVersion(mNativePtr);
	}

	/**
	 * @brief Debugging msg activate, deactivate.
	 */
	
	public void setDeug(boolean debug) {
		nativesetDebug(mNativePtr, debug);
	}
	
	public int sendExtensionMsg(int[] ptr_dataBuff, int dataSize) {
		return nativesendExtensionMsg(mNativePtr, ptr_dataBuff, dataSize);
	}
	
	public int recvExtensionMsg(int[] ptr_dataBuff, int dataSize) {
		return nativerecvExtensionMsg(mNativePtr, ptr_dataBuff, dataSize);
	}
	
	/**
	 * The key characters and their length go to native code; the returned string comes from there,
	 * and the null assigned first is always overwritten.
	 */
	public String verifyAuthentification(char[] ptr_key, int dataSize) {
		String result = null;
		
		result = nativeauthentification(mNativePtr, ptr_key, dataSize);

		return result;
	}
	
	public double getviewFPS(){
		return nativegetviewFPS(mNativePtr);
	}
	
	/**
	 * Unlike startPreview there is no open check, so the native call is made even before open; the
	 * -1 assigned first is always replaced.
	 */
	public int StartRecording(boolean enable_audio, String fpath){
		int result = -1;
		
		result = nativeStartRecording(mNativePtr, enable_audio, fpath);

		return result;
	}
	
	public int StopRecording(){
		return nativeStopRecording(mNativePtr);
	}
	
	public int SetRecording(byte[] Recording){
		int result = -1;
		
		result = nativeSetRecording(mNativePtr, Recording);

		return result;
	}
	
	public int SetRecMode(int mode){
		return nativeSetRecMode(mNativePtr, mode);
	}
	
	public int SetVideoFPS(int fps){
		return nativeSetVideoFPS(mNativePtr, fps);
	}
	
	public int SetVideoBitrate(int bitrate){
		return nativeSetVideoBitrate(mNativePtr, bitrate);

	}
	
	public int SetCameraInputTerminalControl(int controlSelector, int ctrlValue){
		return nativesetUVCCameraInputTerminalControl(mNativePtr, controlSelector, ctrlValue);
	}
	
	/**
	 * The native getter returns nothing, so the result is whatever slot 0 holds afterwards. If the
	 * native side leaves it untouched, the previous reading from either getter comes back.
	 */
	public int GetCameraInputTerminalControl(int controlSelector){
		nativegetUVCCameraInputTerminalControl(mNativePtr, controlSelector, uvc_control_value);
		
		return uvc_control_value[0];
	}

	public int SetCameraProcessingUnitControl(int controlSelector, int ctrlValue){
		return nativesetUVCCameraProcessingUnitControl(mNativePtr, controlSelector, ctrlValue);
	}
	
	/**
	 * Uses the same shared slot as the input terminal getter, so two concurrent readers can see
	 * each other's values.
	 */
	public int GetCameraProcessingUnitControl(int controlSelector){
		nativegetUVCCameraProcessingUnitControl(mNativePtr, controlSelector, uvc_control_value);
		
		return uvc_control_value[0];
	}
	
	/**
	 * Both arrays are out-parameters, one for each control group.
	 */
	public int GetEnableControl(int enabled_Input[], int enabled_Proc[])
	{
		return nativegetEnableControl(mNativePtr, enabled_Input, enabled_Proc);
	}
	
	public void SetSDKVersion(int SDK_Version)
	{
		nativesetSDKVersion(mNativePtr, SDK_Version);
	}
	
	public int GetAudioSamplerateList(int[] supportedSamplerate)
	{
		return nativegetAudioSamplerateList(mNativePtr, supportedSamplerate);
	}
	
	public void SetAudioSamplerate(int AudioSampleRate)
	{
		nativesetAudioSamplerate(mNativePtr, AudioSampleRate);
	}
	
	public int SetAudioVolume(int AudioGain)
	{
		return nativesetAudioVolume(mNativePtr, AudioGain);
	}
	
	/**
	 * Res_list is filled by native code; the int result comes from there.
	 */
	public int GetStillResolution(int[] Res_list)
	{
		return nativegetStillResolution(mNativePtr, Res_list);
	}
	
	public void SetStillResolutionIdx(int index, int width, int height){
		nativesetStillResolutionIdx(mNativePtr, index, width, height);
	}
	
	public int SetWaterMarkBuf1(byte[] WaterMarkBuf, int WaterMarkBufSize)
	{
		return nativeSetWatermark1(mNativePtr, WaterMarkBuf, WaterMarkBufSize);
	}
	
	public int SetWaterMarkInit(int width, int height)
	{
		return nativeSetWatermarkInit(mNativePtr, width, height);
	}
	
	public int SetWaterMarkBuf(byte[] WaterMarkBuf, int Watermarksize)
	{
		return nativeSetWatermarkBuf(mNativePtr, WaterMarkBuf, Watermarksize);
	}
	
	public void RecVideoOnly(boolean isVideoOnly){
		nativeRecVideoOnly(mNativePtr, isVideoOnly);
	}
	
	/**
	 * Although it is meant for the internal path, it still needs open to have stored a connection,
	 * or it returns -1 without a native call.
	 */
	public int Start_internal(String filename){
		int result = -1;
		
		if (mCtrlBlock != null) {
			result = nativeStart_internal(mNativePtr, filename);
		}

		return result;
	}
	
	/**
	 * Hands one video frame's bytes to the native internal recorder on each call.
	 */
	public void videoDataCallback_internal(byte[] source){
		nativevideoDataCallback_internal(mNativePtr, source);
	}
	
	/**
	 * audiosize is passed along with the array so the native side knows how many bytes to use.
	 */
	public void audioDataCallback_internal(byte[] audiodata, int audiosize){
		nativeaudioDataCallback_internal(mNativePtr, audiodata, audiosize);
	}
	
	public void SetResolution_internal(int width, int height, int settings){
		nativeSetResolution_internal(mNativePtr, width, height, settings);
	}
	
	public void SetRecMode_internal(int mode){
		nativeSetRecMode_internal(mNativePtr, mode);
	}
	
	public void SetVideoBitrate_internal(int bitrate){
		nativeSetVideoBitrate_internal(mNativePtr, bitrate);
	}
	
	public void SetVideoFPS_internal(int fps){
		nativeSetVideoFPS_internal(mNativePtr, fps);
	}
	
	public void SetAudioChannels_internal(int channel){
		nativeSetAudioChannels_internal(mNativePtr, channel);
	}
	
	public void SetAudioBit_internal(int bit){
		nativeSetAudioBit_internal(mNativePtr, bit);
	}
	
	public void SetAudioSamplerate_internal(int samplerate){
		nativeSetAudioSamplerate_internal(mNativePtr, samplerate);
	}
	
	public int Stop_internal(){
		return nativeStop_internal(mNativePtr);
	}
	
	public void RecType(int UvcExeRecordType){
		nativeSetRecType(mNativePtr, UvcExeRecordType);
	}
	
	public void SetInternalAudio(boolean enable){
		nativeSetInternalAudio(mNativePtr, enable);
	}
	
    /**
     * nativeCreate, nativeDestroy and nativeCreate_internal are instance natives, and all the
     * others are static and get the handle as an explicit argument.
     */
    private final native long nativeCreate();
    private static final native int nativeConnect(long id_camera, int venderId, int productId, int fileDescriptor, String deviceName);
    private static final native int nativeRelease(final long id_camera);
    private static final native int nativeSetPreviewDisplay(final long id_camera, final Surface surface);
    private static final native int nativeStartPreview(final long id_camera);
    private static final native int nativeStopPreview(final long id_camera);
    private static final native int nativeSetCaptureDisplay(final long id_camera, final Surface surface);
    private static final native int nativeCameraIsRunning(final long id_camera);
    private final native void nativeDestroy(final long id);
    private static final native void nativeSetResolution(final long id, int format, int width, int height, int fps);
    private static final native int nativeStartRecording(final long id_camera, boolean enable_audio, String fpath);
    private static final native int nativeStopRecording(final long id_camera);
    private static final native int nativeSetRecording(final long id_camera, byte[] Recording);
    private static final native int nativeSetRecMode(final long id_camera, int mode);
    private static final native int nativeSetVideoFPS(final long id_camera, int fps);
    private static final native int nativeSetVideoBitrate(final long id_camera, int bitrate);
    private static final native int nativegetUVCDevInfo(final long id, int[] devInfo);
    private static final native int nativegetUVCGetCaptureBuf(final long id, byte[] ptr_dataBuff, int[] frameParams, int bufLength);
    private static final native String nativegetLastError(final long id);
    private static final native void nativegetUVCCameraInputTerminalControl(final long id, int controlSelector, int[] ptr_ctrlValue);
    private static final native int nativesetUVCCameraInputTerminalControl(final long id, int controlSelector, int ctrlValue);
    private static final native void nativegetUVCCameraProcessingUnitControl(final long id, int controlSelector, int[] ptr_ctrlValue);
    private static final native int nativesetUVCCameraProcessingUnitControl(final long id, int controlSelector, int ctrlValue);
    private static final native String nativegetLibraryVersion(final long id);
    private static final native void nativesetDebug(final long id, boolean debug_msg);
    private static final native int nativesendExtensionMsg(final long id, int[] ptr_dataBuff, int ptr_dataBuffSize);
    private static final native int nativerecvExtensionMsg(final long id, int[] ptr_dataBuff, int ptr_dataBuffSize);
    private static final native String nativeauthentification(final long id,  char[] ptr_key, int keyLen);
    private static final native int nativegetEnableControl(final long id, int[] enabled_Input, int[] enabled_Proc);
    private static final native void nativesetSDKVersion(final long id, int version);
    private static final native int nativegetAudioSamplerateList(final long id, int[] supportedSamplerate);
    private static final native void nativesetAudioSamplerate(final long id, int AudioSamplerate);
    private static final native int nativesetAudioVolume(final long id, int AudioGain);
    private static final native int nativegetStillResolution(final long id, int[] Res_list);
    private static final native void nativesetStillResolutionIdx(final long id, int index, int width, int height);
    private static final native int nativeSetWatermark1(final long id, byte[] WaterMarkBuf, int WaterMarkBufSize);
    private static final native int nativeSetWatermarkInit(final long id, int width, int height);
    private static final native int nativeSetWatermarkBuf(final long id, byte[] WaterMarkBuf, int WatermarkBufsize);
    private static final native double nativegetviewFPS(final long id);
    private final native long nativeCreate_internal();
    private static final native void nativeRecVideoOnly(final long id, boolean isVideoOnly);
    private static final native int nativeStart_internal(final long id, String filename);
    private static final native void nativevideoDataCallback_internal(final long id, byte[] source);
    private static final native void nativeaudioDataCallback_internal(final long id, byte[] audiodata, int audiosize);
    private static final native void nativeSetResolution_internal(final long id, int width, int height, int settings);
    private static final native void nativeSetRecMode_internal(final long id, int mode);
    private static final native void nativeSetVideoFPS_internal(final long id, int fps);
    private static final native void nativeSetVideoBitrate_internal(final long id, int bitrate);
    private static final native void nativeSetAudioChannels_internal(final long id, int channels);
    private static final native void nativeSetAudioBit_internal(final long id, int bit);
    private static final native void nativeSetAudioSamplerate_internal(final long id, int samplerate);
    private static final native int nativeStop_internal(final long id);
    private static final native void nativeSetRecType(final long id, int UvcExeRecordType);
    private static final native void nativeSetInternalAudio(final long id, boolean enable);
        
}
