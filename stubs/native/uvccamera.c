/* Stand-in for libVaultUVC.5, the device's UVC camera library behind com.dradalia.usb.UVCCamera's
 * natives (USB driver, streaming, recorder), which can't be had here. Each handle is one simulated
 * camera: generated RGBA frames, kept settings and controls, and a plain record file instead of an
 * encoded video. Its own microphone is a generated 1 kHz tone. Record file: a text header line,
 * then records of tag ('V' video, 'A' audio), uint32 length, bytes. Every audio block, its own or
 * the built-in microphone's, goes to CameraFi.VolumeCallback for the input level. */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define J(name) JNICALL Java_com_dradalia_usb_UVCCamera_##name
#define IT_MASK ((1 << 1) | (1 << 3) | (1 << 5) | (1 << 9) | (1 << 11) | (1 << 17))
#define PU_MASK 0x177F
#define SW 32
#define SH 24

static const int formats[][4] = { { 9, 640, 480, 30 }, { 9, 1280, 720, 30 }, { 9, 1920, 1080, 30 },
	{ 3, 640, 480, 30 }, { 3, 1280, 720, 10 } };
static const int stills[][2] = { { 640, 480 }, { 1280, 720 }, { 1920, 1080 } };
static const int rates[] = { 48000, 44100 };
static const int it_def[24] = { [1] = 8, [3] = 156, [9] = 100, [17] = 1 };
static const int pu_def[15] = { 128, 32, 0, 64, 3, 100, 4600, 0, 1, 0, 2, 0, 1 };
#define N(a) ((int)(sizeof(a) / sizeof(a[0])))

typedef struct {
	int internal, connected, streaming, recording, debug, sdk, vid, pid;
	int fmt, w, h, fps, rec_mode, vfps, bitrate, video_only, rec_type, int_audio;
	int in_w, in_h, in_settings, in_mode, in_vfps, in_bitrate, in_ch, in_bits, in_rate;
	int rate, volume, still_idx, still_w, still_h, wm_w, wm_h, ext_n;
	long tone_pos;
	int it[24], pu[15], ext[64];
	jbyte *intro, *wm1, *wm;
	jsize intro_n, wm1_n, wm_n;
	long t0;
	const char *err;
	FILE *fp;
	pthread_t thr;
	pthread_mutex_t mu;
} Cam;

static Cam *cam(jlong id) { return (Cam *)(intptr_t)id; }

static JavaVM *jvm;
static jclass camerafi;
static jmethodID volume_cb;

/* Finds CameraFi.VolumeCallback once, on a thread that Java called in, whose class loader knows it. */
static void find_volume_cb(JNIEnv *e) {
	if (volume_cb) return;
	(*e)->GetJavaVM(e, &jvm);
	jclass k = (*e)->FindClass(e, "com/dradalia/camerafi/CameraFi");
	if (!k) { (*e)->ExceptionClear(e); return; }
	camerafi = (*e)->NewGlobalRef(e, k);
	volume_cb = (*e)->GetStaticMethodID(e, camerafi, "VolumeCallback", "([BIII)V");
}

/* CameraFi.VolumeCallback(bytes, size, channels, bits): the library's audio input level. */
static void volume(JNIEnv *e, jbyteArray a, jint n, int ch, int bits) {
	if (volume_cb) (*e)->CallStaticVoidMethod(e, camerafi, volume_cb, a, n, ch, bits);
}

static long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000;
}

/* One pixel of the moving test pattern: sliding gradients and a checker that flips every 500 ms. */
static void pixel(int x, int y, long t, unsigned char *o) {
	o[0] = (unsigned char)(x + t / 10);
	o[1] = (unsigned char)(y + t / 20);
	o[2] = ((x / 32 + y / 32 + t / 500) & 1) ? 200 : 40;
	o[3] = 255;
}

static void record(Cam *c, char tag, const void *p, uint32_t n) {
	if (!c->fp) return;
	fputc(tag, c->fp);
	fwrite(&n, 4, 1, c->fp);
	fwrite(p, 1, n, c->fp);
}

/* The camera's own microphone for one frame's time: 16-bit mono 1 kHz tone at the sample rate set,
 * its peak scaled by the volume set. Returns its size in bytes. */
static uint32_t tone(Cam *c, int16_t *pcm, int n) {
	for (int i = 0; i < n; i++, c->tone_pos++)
		pcm[i] = (int16_t)(16000.0 * c->volume / 100 * sin(6.283185307179586 * 1000 * c->tone_pos / c->rate));
	return 2 * n;
}

/* Recorder thread: at the video frame rate, hands a 32x24 RGB sample of the current frame to the
 * file, and with camera audio (video and audio mode, no built-in microphone) that frame's tone. */
static void *rec_loop(void *arg) {
	Cam *c = arg;
	unsigned char f[SW * SH * 3], px[4];
	int16_t pcm[48000];
	JNIEnv *e = NULL;
	if (jvm) (*jvm)->AttachCurrentThread(jvm, (void **)&e, NULL);
	for (;;) {
		int fps = c->vfps > 0 ? c->vfps : c->fps;
		fps = fps > 0 ? fps : 25;
		struct timespec d = { 0, 1000000000L / fps };
		nanosleep(&d, NULL);
		uint32_t an = 0;
		pthread_mutex_lock(&c->mu);
		if (!c->recording) { pthread_mutex_unlock(&c->mu); break; }
		if (c->streaming && (c->rec_mode & 2) && !c->int_audio) {
			an = tone(c, pcm, c->rate / fps < N(pcm) ? c->rate / fps : N(pcm));
			record(c, 'A', pcm, an);
		}
		if (c->streaming) {
			long t = now_ms() - c->t0;
			for (int y = 0; y < SH; y++)
				for (int x = 0; x < SW; x++) {
					pixel(x * c->w / SW, y * c->h / SH, t, px);
					memcpy(f + (y * SW + x) * 3, px, 3);
				}
			record(c, 'V', f, sizeof f);
		}
		pthread_mutex_unlock(&c->mu);
		if (an && e) {
			jbyteArray a = (*e)->NewByteArray(e, an);
			(*e)->SetByteArrayRegion(e, a, 0, an, (const jbyte *)pcm);
			volume(e, a, an, 1, 16);
			if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
			(*e)->DeleteLocalRef(e, a);
		}
	}
	if (e) (*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static int start_rec(Cam *c, JNIEnv *e, jstring path, int thread, int intro) {
	if (!c) return -1;
	if (!path) { c->err = "no recording path"; return -1; }
	find_volume_cb(e);
	const char *p = (*e)->GetStringUTFChars(e, path, NULL);
	pthread_mutex_lock(&c->mu);
	int r = 0;
	if (c->fp) { c->err = "already recording"; r = -3; }
	else if (!(c->fp = fopen(p, "wb"))) { c->err = "cannot open recording path"; r = -2; }
	else {
		if (thread)
			fprintf(c->fp, "UVC stand-in recording %dx%d format %d fps %d bitrate %d mode %d type %d intro %d\n",
				c->w, c->h, c->fmt, c->vfps, c->bitrate, c->rec_mode, c->rec_type, intro ? (int)c->intro_n : 0);
		else
			fprintf(c->fp, "internal stand-in recording %dx%d fps %d bitrate %d mode %d audio %d Hz %d ch %d bit\n",
				c->in_w, c->in_h, c->in_vfps, c->in_bitrate, c->in_mode, c->in_rate, c->in_ch, c->in_bits);
		c->recording = thread;
		if (thread) pthread_create(&c->thr, NULL, rec_loop, c);
	}
	pthread_mutex_unlock(&c->mu);
	(*e)->ReleaseStringUTFChars(e, path, p);
	return r;
}

static int stop_rec(Cam *c) {
	if (!c) return -1;
	pthread_mutex_lock(&c->mu);
	int t = c->recording, open = c->fp != NULL;
	c->recording = 0;
	pthread_mutex_unlock(&c->mu);
	if (!open) return -1;
	if (t) pthread_join(c->thr, NULL);
	pthread_mutex_lock(&c->mu);
	fclose(c->fp);
	c->fp = NULL;
	pthread_mutex_unlock(&c->mu);
	return 0;
}

/* Keeps a copy of up to n bytes of a Java byte array. */
static int keep(JNIEnv *e, jbyteArray a, jint n, jbyte **dst, jsize *len) {
	if (!a) return -1;
	jsize l = (*e)->GetArrayLength(e, a);
	if (n >= 0 && n < l) l = n;
	free(*dst);
	*dst = malloc(l ? l : 1);
	(*e)->GetByteArrayRegion(e, a, 0, l, *dst);
	*len = l;
	return 0;
}

static jlong create(int internal) {
	Cam *c = calloc(1, sizeof(Cam));
	c->internal = internal;
	c->fmt = 9; c->w = 640; c->h = 480; c->fps = 30; c->vfps = 25; c->bitrate = 1000000;
	c->rec_mode = 2; c->rate = rates[0]; c->volume = 100; c->in_ch = 1; c->in_bits = 16;
	c->still_w = stills[0][0]; c->still_h = stills[0][1];
	c->err = "no error";
	memcpy(c->it, it_def, sizeof c->it);
	memcpy(c->pu, pu_def, sizeof c->pu);
	pthread_mutex_init(&c->mu, NULL);
	return (jlong)(intptr_t)c;
}

JNIEXPORT jlong J(nativeCreate)(JNIEnv *e, jobject o) { return create(0); }
JNIEXPORT jlong J(nativeCreate_1internal)(JNIEnv *e, jobject o) { return create(1); }

JNIEXPORT jint J(nativeConnect)(JNIEnv *e, jclass k, jlong id, jint vid, jint pid, jint fd, jstring name) {
	Cam *c = cam(id);
	if (!c) return -1;
	c->vid = vid; c->pid = pid; c->connected = 1;
	return 0;
}

JNIEXPORT jint J(nativeRelease)(JNIEnv *e, jclass k, jlong id) {
	Cam *c = cam(id);
	if (!c) return -1;
	stop_rec(c);
	c->streaming = c->connected = 0;
	return 0;
}

JNIEXPORT void J(nativeDestroy)(JNIEnv *e, jobject o, jlong id) {
	Cam *c = cam(id);
	if (!c) return;
	stop_rec(c);
	pthread_mutex_destroy(&c->mu);
	free(c->intro); free(c->wm1); free(c->wm); free(c);
}

JNIEXPORT jint J(nativeSetPreviewDisplay)(JNIEnv *e, jclass k, jlong id, jobject s) { return cam(id) && s ? 0 : -1; }
JNIEXPORT jint J(nativeSetCaptureDisplay)(JNIEnv *e, jclass k, jlong id, jobject s) { return cam(id) ? 0 : -1; }

JNIEXPORT jint J(nativeStartPreview)(JNIEnv *e, jclass k, jlong id) {
	Cam *c = cam(id);
	if (!c || !c->connected) { if (c) c->err = "not connected"; return -1; }
	if (!c->streaming) c->t0 = now_ms();
	c->streaming = 1;
	return 0;
}

JNIEXPORT jint J(nativeStopPreview)(JNIEnv *e, jclass k, jlong id) {
	Cam *c = cam(id);
	if (!c) return -1;
	c->streaming = 0;
	return 0;
}

JNIEXPORT jint J(nativeCameraIsRunning)(JNIEnv *e, jclass k, jlong id) { return cam(id) ? cam(id)->streaming : 0; }
JNIEXPORT jdouble J(nativegetviewFPS)(JNIEnv *e, jclass k, jlong id) { return cam(id) && cam(id)->streaming ? cam(id)->fps : 0; }

/* Arguments arrive as format, width, height, frame rate (see PreviewStartTask). */
JNIEXPORT void J(nativeSetResolution)(JNIEnv *e, jclass k, jlong id, jint fmt, jint w, jint h, jint fps) {
	Cam *c = cam(id);
	if (!c || w <= 0 || h <= 0 || w > 4096 || h > 4096) return;
	c->fmt = fmt; c->w = w; c->h = h; c->fps = fps > 0 ? fps : 30;
}

JNIEXPORT jint J(nativegetUVCDevInfo)(JNIEnv *e, jclass k, jlong id, jintArray a) {
	if (!cam(id) || !a || (*e)->GetArrayLength(e, a) < 1 + 4 * N(formats)) return -1;
	jint n = N(formats);
	(*e)->SetIntArrayRegion(e, a, 0, 1, &n);
	(*e)->SetIntArrayRegion(e, a, 1, 4 * n, (const jint *)formats);
	return 0;
}

JNIEXPORT jint J(nativegetUVCGetCaptureBuf)(JNIEnv *e, jclass k, jlong id, jbyteArray buf, jintArray params, jint len) {
	Cam *c = cam(id);
	if (!c || !c->streaming) { if (c) c->err = "not streaming"; return -1; }
	jint need = c->w * c->h * 4, p[3] = { c->fmt, c->w, c->h };
	if (!buf || !params || len < need || (*e)->GetArrayLength(e, buf) < need || (*e)->GetArrayLength(e, params) < 3) {
		c->err = "capture buffer too small";
		return -2;
	}
	long t = now_ms() - c->t0;
	unsigned char *d = (*e)->GetPrimitiveArrayCritical(e, buf, NULL);
	for (int y = 0; y < c->h; y++)
		for (int x = 0; x < c->w; x++) pixel(x, y, t, d + ((size_t)y * c->w + x) * 4);
	(*e)->ReleasePrimitiveArrayCritical(e, buf, d, 0);
	(*e)->SetIntArrayRegion(e, params, 0, 3, p);
	return need;
}

JNIEXPORT jstring J(nativegetLastError)(JNIEnv *e, jclass k, jlong id) { return (*e)->NewStringUTF(e, cam(id) ? cam(id)->err : "invalid handle"); }
JNIEXPORT jstring J(nativegetLibraryVersion)(JNIEnv *e, jclass k, jlong id) { return (*e)->NewStringUTF(e, "VaultUVC stand-in 1.0 (simulated camera, no device library)"); }

static int ctrl_set(int *v, int mask, int n, jint sel, jint val) {
	if (sel < 0 || sel >= n || !(mask >> sel & 1)) return -1;
	v[sel] = val;
	return 0;
}

static void ctrl_get(JNIEnv *e, const int *v, int mask, int n, jint sel, jintArray out) {
	if (sel >= 0 && sel < n && (mask >> sel & 1) && out) (*e)->SetIntArrayRegion(e, out, 0, 1, &v[sel]);
}

JNIEXPORT jint J(nativesetUVCCameraInputTerminalControl)(JNIEnv *e, jclass k, jlong id, jint sel, jint v) { return cam(id) ? ctrl_set(cam(id)->it, IT_MASK, 24, sel, v) : -1; }
JNIEXPORT jint J(nativesetUVCCameraProcessingUnitControl)(JNIEnv *e, jclass k, jlong id, jint sel, jint v) { return cam(id) ? ctrl_set(cam(id)->pu, PU_MASK, 15, sel, v) : -1; }
JNIEXPORT void J(nativegetUVCCameraInputTerminalControl)(JNIEnv *e, jclass k, jlong id, jint sel, jintArray out) { if (cam(id)) ctrl_get(e, cam(id)->it, IT_MASK, 24, sel, out); }
JNIEXPORT void J(nativegetUVCCameraProcessingUnitControl)(JNIEnv *e, jclass k, jlong id, jint sel, jintArray out) { if (cam(id)) ctrl_get(e, cam(id)->pu, PU_MASK, 15, sel, out); }

/* Fills enabled_Input[selector] / enabled_Proc[selector] with 1 where this camera has the control. */
JNIEXPORT jint J(nativegetEnableControl)(JNIEnv *e, jclass k, jlong id, jintArray in, jintArray pu) {
	if (!cam(id) || !in || !pu) return -1;
	jint a[24];
	for (int i = 0; i < 24; i++) a[i] = IT_MASK >> i & 1;
	jsize n = (*e)->GetArrayLength(e, in);
	(*e)->SetIntArrayRegion(e, in, 0, n < 24 ? n : 24, a);
	for (int i = 0; i < 15; i++) a[i] = PU_MASK >> i & 1;
	n = (*e)->GetArrayLength(e, pu);
	(*e)->SetIntArrayRegion(e, pu, 0, n < 15 ? n : 15, a);
	return 0;
}

JNIEXPORT jint J(nativesendExtensionMsg)(JNIEnv *e, jclass k, jlong id, jintArray a, jint size) {
	Cam *c = cam(id);
	if (!c || !a) return -1;
	jsize n = (*e)->GetArrayLength(e, a);
	c->ext_n = n < 64 ? n : 64;
	(*e)->GetIntArrayRegion(e, a, 0, c->ext_n, c->ext);
	return 0;
}

JNIEXPORT jint J(nativerecvExtensionMsg)(JNIEnv *e, jclass k, jlong id, jintArray a, jint size) {
	Cam *c = cam(id);
	if (!c || !a || !c->ext_n) return -1;
	jsize n = (*e)->GetArrayLength(e, a);
	(*e)->SetIntArrayRegion(e, a, 0, n < c->ext_n ? n : c->ext_n, c->ext);
	return 0;
}

JNIEXPORT jint J(nativegetAudioSamplerateList)(JNIEnv *e, jclass k, jlong id, jintArray a) {
	if (!cam(id) || !a || (*e)->GetArrayLength(e, a) < 1 + N(rates)) return -1;
	jint l[1 + N(rates)] = { N(rates), rates[0], rates[1] };
	(*e)->SetIntArrayRegion(e, a, 0, 1 + N(rates), l);
	return 0;
}

JNIEXPORT jint J(nativesetAudioVolume)(JNIEnv *e, jclass k, jlong id, jint v) {
	if (!cam(id) || v < 0 || v > 100) return -1;
	cam(id)->volume = v;
	return 0;
}

/* Res_list: count, then width, height per entry; returns the chosen index. */
JNIEXPORT jint J(nativegetStillResolution)(JNIEnv *e, jclass k, jlong id, jintArray a) {
	if (!cam(id) || !a || (*e)->GetArrayLength(e, a) < 1 + 2 * N(stills)) return -1;
	jint n = N(stills);
	(*e)->SetIntArrayRegion(e, a, 0, 1, &n);
	(*e)->SetIntArrayRegion(e, a, 1, 2 * n, (const jint *)stills);
	return cam(id)->still_idx;
}

JNIEXPORT void J(nativesetStillResolutionIdx)(JNIEnv *e, jclass k, jlong id, jint i, jint w, jint h) {
	Cam *c = cam(id);
	if (!c || i < 0 || i >= N(stills)) return;
	c->still_idx = i; c->still_w = w; c->still_h = h;
}

JNIEXPORT jint J(nativeSetRecording)(JNIEnv *e, jclass k, jlong id, jbyteArray a) { return cam(id) ? keep(e, a, -1, &cam(id)->intro, &cam(id)->intro_n) : -1; }
JNIEXPORT jint J(nativeSetWatermark1)(JNIEnv *e, jclass k, jlong id, jbyteArray a, jint n) { return cam(id) ? keep(e, a, n, &cam(id)->wm1, &cam(id)->wm1_n) : -1; }
JNIEXPORT jint J(nativeSetWatermarkBuf)(JNIEnv *e, jclass k, jlong id, jbyteArray a, jint n) { return cam(id) ? keep(e, a, n, &cam(id)->wm, &cam(id)->wm_n) : -1; }

JNIEXPORT jint J(nativeSetWatermarkInit)(JNIEnv *e, jclass k, jlong id, jint w, jint h) {
	if (!cam(id)) return -1;
	cam(id)->wm_w = w; cam(id)->wm_h = h;
	return 0;
}

JNIEXPORT jint J(nativeStartRecording)(JNIEnv *e, jclass k, jlong id, jboolean intro, jstring path) { return start_rec(cam(id), e, path, 1, intro); }
JNIEXPORT jint J(nativeStopRecording)(JNIEnv *e, jclass k, jlong id) { return stop_rec(cam(id)); }
JNIEXPORT jint J(nativeStart_1internal)(JNIEnv *e, jclass k, jlong id, jstring path) { return start_rec(cam(id), e, path, 0, 0); }
JNIEXPORT jint J(nativeStop_1internal)(JNIEnv *e, jclass k, jlong id) { return stop_rec(cam(id)); }

static void write_data(Cam *c, JNIEnv *e, char tag, jbyteArray a, jint n) {
	if (!c || !a || !c->fp) return;
	jsize l = (*e)->GetArrayLength(e, a);
	if (n >= 0 && n < l) l = n;
	jbyte *p = (*e)->GetByteArrayElements(e, a, NULL);
	pthread_mutex_lock(&c->mu);
	record(c, tag, p, (uint32_t)l);
	pthread_mutex_unlock(&c->mu);
	(*e)->ReleaseByteArrayElements(e, a, p, JNI_ABORT);
}

JNIEXPORT void J(nativevideoDataCallback_1internal)(JNIEnv *e, jclass k, jlong id, jbyteArray a) { write_data(cam(id), e, 'V', a, -1); }
JNIEXPORT void J(nativeaudioDataCallback_1internal)(JNIEnv *e, jclass k, jlong id, jbyteArray a, jint n) {
	if (!cam(id)) return;
	find_volume_cb(e);
	volume(e, a, n, cam(id)->in_ch, cam(id)->in_bits);
	write_data(cam(id), e, 'A', a, n);
}

JNIEXPORT void J(nativeSetResolution_1internal)(JNIEnv *e, jclass k, jlong id, jint w, jint h, jint s) {
	if (cam(id)) { cam(id)->in_w = w; cam(id)->in_h = h; cam(id)->in_settings = s; }
}

#define SETI(name, f) JNIEXPORT jint J(name)(JNIEnv *e, jclass k, jlong id, jint v) { if (!cam(id)) return -1; cam(id)->f = v; return 0; }
#define SETV(name, f, T) JNIEXPORT void J(name)(JNIEnv *e, jclass k, jlong id, T v) { if (cam(id)) cam(id)->f = v; }
SETI(nativeSetRecMode, rec_mode)
SETI(nativeSetVideoFPS, vfps)
SETI(nativeSetVideoBitrate, bitrate)
SETV(nativesetDebug, debug, jboolean)
SETV(nativesetSDKVersion, sdk, jint)
SETV(nativesetAudioSamplerate, rate, jint)
SETV(nativeRecVideoOnly, video_only, jboolean)
SETV(nativeSetRecType, rec_type, jint)
SETV(nativeSetInternalAudio, int_audio, jboolean)
SETV(nativeSetRecMode_1internal, in_mode, jint)
SETV(nativeSetVideoFPS_1internal, in_vfps, jint)
SETV(nativeSetVideoBitrate_1internal, in_bitrate, jint)
SETV(nativeSetAudioChannels_1internal, in_ch, jint)
SETV(nativeSetAudioBit_1internal, in_bits, jint)
SETV(nativeSetAudioSamplerate_1internal, in_rate, jint)
