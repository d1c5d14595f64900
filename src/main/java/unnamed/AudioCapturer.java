/*
 * Captures 16-bit mono PCM at 44100 Hz on a background thread and hands each buffer, with a
 * microsecond timestamp, to the camera object. getInstance creates one shared instance.
 * startCapture picks the audio source from a config file, builds and starts the recorder, and runs
 * this object on a new thread. stopCapture clears the volatile flag that the loop checks and
 * releases the recorder. The recorder field is shared state: startCapture does nothing while it is
 * set, and stopCapture nulls it so a later start builds a new recorder.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.dradalia.camerafi.CameraFi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AudioCapturer implements Runnable {
    private static AudioCapturer instance;
    private int bufferSize;
    private volatile boolean recording;
    private long baseTimeMicros;
    private AudioRecord audioRecord = null;
    private CameraFi camera;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private String logTag = "AudioCapturer";
    private Thread captureThread = null;

    private AudioCapturer(CameraFi camera) {
        this.camera = camera;
    }

    /**
     * The camera passed on later calls is ignored; the instance keeps the one from the first call.
     */
    public static AudioCapturer getInstance(CameraFi camera) {
        if (instance == null) instance = new AudioCapturer(camera);
        return instance;
    }

    // Reads the audio source type from the "intaudio=" line of the config file; 0 if absent.
    public int readAudioTypeFromConfig() {
        int intaudioType = 0;
        String path = "/sdcard/rtmp.url";
        String key = "intaudio=";

        try {
            if (new File(path).exists() == true) {
                try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // The key is matched case-insensitively and the last matching line wins. A
                        // non-numeric value ends the reading with the type read so far.
                        if (line.toLowerCase().startsWith(key)) {
                            intaudioType = Integer.parseInt(line.substring(key.length()));
                        }
                    }
                }
                Log.d("Suceess", "Sucess");
            }
        } catch (IOException | NumberFormatException ioe) {}
        return intaudioType;
    }

    public void startCapture() {
        if (audioRecord == null) {
            // The recorder gets ten times the minimum buffer; if the minimum were 3584 bytes, the
            // recorder buffer would be 35840 and each read in run would ask for 71680.
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            if (bufferSize != AudioRecord.ERROR_BAD_VALUE && bufferSize != AudioRecord.ERROR) {
                int audioType = readAudioTypeFromConfig();
                // Only type 2 selects VOICE_COMMUNICATION; 0 (missing file or key) and any other
                // value fall back to CAMCORDER.
                if (audioType == 2) {
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, bufferSize * 10);
                    Log.d("oasess", String.format("~~~~~~~~~~~~~ audiotype=%d (%s)\n", audioType, "VOICE_COMMUNICATION"));
                } else {
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, sampleRate, channelConfig, audioFormat, bufferSize * 10);
                    Log.d("oasess", String.format("~~~~~~~~~~~~~ audiotype=%d (%s)\n", audioType, "CAMCORDER"));
                }
                if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    Log.i(logTag, "Audio Recorder created");
                    baseTimeMicros = 0;

                    audioRecord.startRecording();
                    // Set after startRecording and before the thread starts, so the loop in run
                    // sees both the flag and the recording state true on its first check.
                    recording = true;

                    captureThread = new Thread(this);
                    captureThread.start();
                } else {
                    Log.e(logTag, "Unable to create AudioRecord instance");
                    audioRecord.release();
                    audioRecord = null;
                }
            } else {
                Log.e(logTag, "Unable to get minimum buffer size");
            }
        }
    }

    public void stopCapture() {
        // Does nothing if capture never started or failed to start, since recording is set only on
        // success.
        if (recording == true) {
            recording = false;
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                }

                Log.e(logTag, "Stop AudioRecord.");
                audioRecord = null;
            }
        }
    }

    /**
     * Reports the recorder's own state, not the recording flag, so it is false once stopCapture
     * has nulled the field.
     */
    public boolean isRecording() {
        return audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        /*
         * Capture Audio. stopCapture clears the field, so the loop keeps the recorder it
         * started with.
         */
        final AudioRecord record = audioRecord;
        // The loop also ends if the recorder leaves the recording state, for example when
        // stopCapture stops it from another thread.
        while (recording == true && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            // A fresh array each pass, so an array handed to the camera is never overwritten by a
            // later read.
            byte[] buffer = new byte[bufferSize * 10 * 2];

            int numberOfRead = record.read(buffer, 0, buffer.length);
            // baseTimeMicros is subtracted from a microsecond value.
            long createTime = System.nanoTime() / 1000L - baseTimeMicros;

            // numberOfRead is passed as is, so the receiver gets the byte count or a negative
            // error code from read.
            camera.capturedAudioReceived(buffer, numberOfRead, createTime);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        System.out.println("AudioCapturer finalizer");

        // Stops and releases a recorder still held if the object is collected without stopCapture.
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        audioRecord = null;
        camera = null;
        captureThread = null;
    }
}
