/* Stand-in for the device libraries that Java never calls into (USB and UVC drivers libusb.1 and
 * libuvc.1, USB audio libvuac.1, encoder MediaRecorder.5, decoder MediaDecoder.5, live streaming
 * libvlive.1), which can't be had here: CameraFi only System.loads them, so they are empty. */
typedef int stand_in_library;
