/* Stand-in for libVaultLicense.1, the device's licence library behind UVCCamera.nativeauthentification
 * and VLicense's natives, which can't be had here. It always refuses: empty answers, error results. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dradalia_usb_UVCCamera_nativeauthentification(JNIEnv *e, jclass k, jlong id, jcharArray key, jint len) { return (*e)->NewStringUTF(e, ""); }
JNIEXPORT jstring JNICALL Java_com_dradalia_camerafi_VLicense_nativeauthentification(JNIEnv *e, jclass k, jcharArray buf, jint key) { return (*e)->NewStringUTF(e, ""); }
JNIEXPORT jint JNICALL Java_com_dradalia_camerafi_VLicense_nativeencrypt(JNIEnv *e, jclass k, jstring pass, jint key, jbyteArray buf) { return -1; }
JNIEXPORT jint JNICALL Java_com_dradalia_camerafi_VLicense_nativeencryptSize(JNIEnv *e, jclass k, jint key) { return -1; }
