/*
 * Records audio in segments so that recording can be paused and resumed, then joins them into one
 * file. Each start opens a new MediaRecorder that writes to the path plus a numeric suffix. Each
 * pause finishes that segment and re-measures the recorded time, and stop joins all segments into
 * the base path. Position counts segments, RecorderTime holds the measured length of the finished
 * ones and StartTime marks when the live segment began. A timer made in create polls an optional
 * listener, and release stops that timer.
 */
package garvavik.im.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.RandomAccessFile;

public class AudioRecorder {

    /**
     * Mode values accepted by create; each selects an output format, an encoder and a header
     * length.
     */
    public static final int Mode_AMR_NB = 0;
    public static final int Mode_AMR_WB = 1;
    public static final int Mode_AAC = 2;
    private String Path;
    private MediaRecorder mediaRecorder;
    private long StartTime;
    private long RecorderTime;
    /**
     * Number of segment files written so far; segment n is stored at the path plus "." and n.
     */
    private int Position;
    private TimerTask timerTask;
    private OnAudioRecorderListener listener;
    private int Mode, outputFormat, audioEncoder;

    public static AudioRecorder create(String path, int mode, OnAudioRecorderListener onAudioRecorderListener) {
        AudioRecorder audioRecorder = new AudioRecorder();
        // Any file already at the final path is removed before recording begins.
        FileTools.delete(path);
        audioRecorder.Position = 0;
        audioRecorder.StartTime = 0;
        audioRecorder.RecorderTime = 0;
        audioRecorder.Path = path;
        audioRecorder.Mode = mode;
        audioRecorder.listener = onAudioRecorderListener;
        // An unknown mode leaves outputFormat and audioEncoder at 0, and getHeadLength returns 0.
        switch (mode) {
            case Mode_AMR_NB:
                audioRecorder.outputFormat = MediaRecorder.OutputFormat.AMR_NB;
                audioRecorder.audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
                break;
            case Mode_AMR_WB:
                audioRecorder.outputFormat = MediaRecorder.OutputFormat.AMR_WB;
                audioRecorder.audioEncoder = MediaRecorder.AudioEncoder.AMR_WB;
                break;
            case Mode_AAC:
                // ADTS is a bare stream of frames, so segments can be joined by appending.
                audioRecorder.outputFormat = MediaRecorder.OutputFormat.AAC_ADTS;
                audioRecorder.audioEncoder = MediaRecorder.AudioEncoder.AAC;
                break;
        }
        if (audioRecorder.listener != null) {
            audioRecorder.timerTask = new TimerTask();
            audioRecorder.timerTask.setOnTime(new TimerTask.OnTimeListener() {
                private boolean wasRecording = false;

                @Override
                public void onTime(Object obj) {
                    // Notifies on every tick that follows a tick with an active recorder, so one
                    // more call arrives after a pause, stop or cancel.
                    if (wasRecording) {
                        audioRecorder.listener.onAudioRecorder(audioRecorder);
                    }
                    wasRecording = audioRecorder.mediaRecorder != null;
                }
            });
            audioRecorder.timerTask.start(100, -1);
        }
        return audioRecorder;
    }

    /**
     * Bytes skipped at the start of each segment after the first when segments are joined. 6 and 9
     * are the sizes of the AMR and AMR-WB file headers, and ADTS has no file-level header.
     */
    private long getHeadLength() {
        long length;
        switch (Mode) {
            case Mode_AMR_NB:
                length = 6;
                break;
            case Mode_AMR_WB:
                length = 9;
                break;
            case Mode_AAC:
                length = 0;
                break;
            default:
                length = 0;
        }
        return length;
    }

    /**
     * While recording, the wall-clock time of the live segment is added to the finished total. For
     * example, 3000 ms finished plus a segment started 1500 ms ago gives 4500.
     */
    public long getRecorderTime() {
        return (mediaRecorder == null ? RecorderTime : System.currentTimeMillis() - StartTime + RecorderTime);
    }

    /**
     * Measures by decoding files rather than by clock: the joined file if it exists, otherwise the
     * sum of every segment file still present.
     */
    private long getFileRecorderTime() {
        long time = 0;
        if (FileTools.isExist(getPath())) {
            time = getDuration(getPath());
        } else {
            for (int i = 1; i <= Position; i++) {
                String path = getPath().concat(".").concat(String.valueOf(i));
                if (FileTools.isExist(path)) {
                    time += getDuration(path);
                }
            }
        }
        return time;
    }

    /**
     * Prepares a throwaway MediaPlayer only to read the duration; an unreadable file counts as 0
     * ms.
     */
    private long getDuration(String path) {
        long time = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            time = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return time;
    }

    public long getLength() {
        long length;
        if (FileTools.isExist(getPath())) {
            length = FileTools.getSize(getPath());
        } else {
            length = 0;
            for (int i = 1; i <= Position; i++) {
                String path = getPath().concat(".").concat(String.valueOf(i));
                if (FileTools.isExist(path)) {
                    length += FileTools.getSize(path);
                }
            }
            // Subtracts the headers that joining will drop. Three AMR-NB segments of 1006, 2006
            // and 506 bytes give 3518 - 2 * 6 = 3506.
            length -= Position > 1 ? (Position - 1) * getHeadLength() : 0;
        }
        return length;
    }

    public int getMaxAmplitude() {
        return (mediaRecorder == null ? 0 : mediaRecorder.getMaxAmplitude());
    }

    public String getPath() {
        return Path;
    }

    public boolean start() {
        boolean isSucceed = false;
        if (mediaRecorder == null) {
            // Deletes a previously joined file, so a start after stop begins a new recording
            // instead of extending the old one.
            FileTools.delete(getPath());
            // Re-measures finished segments so that getRecorderTime stays continuous across
            // resumes.
            RecorderTime = getFileRecorderTime();
            mediaRecorder = new MediaRecorder();
            // The setters follow the order MediaRecorder requires: source, then format, then
            // output file and encoder, all before prepare.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setOutputFormat(outputFormat);
            mediaRecorder.setOutputFile(getPath().concat(".").concat(String.valueOf(++Position)));
            mediaRecorder.setAudioEncoder(audioEncoder);
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                StartTime = System.currentTimeMillis();
                isSucceed = true;
            } catch (Exception e) {
                e.printStackTrace();
                // The failed segment is dropped, so a later start can record again.
                mediaRecorder.release();
                mediaRecorder = null;
                Position--;
            }
        }
        // False when already recording, or when prepare or start threw.
        return isSucceed;
    }

    public void pause() {
        if (mediaRecorder != null) {
            // Each pause ends the current segment; resuming writes a new file. A segment that got
            // no audio yet throws on stop, and the recorder is still released.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            RecorderTime = getFileRecorderTime();
        }
    }

    public void stop() {
        // With no segments there is nothing to finish.
        if (Position != 0) {
            pause();
            String mainPath = getPath().concat(".").concat(String.valueOf(1));
            // A single segment needs no joining and is only renamed.
            if (Position == 1) {
                FileTools.renameTo(mainPath, getPath());
                Position = 0;
            } else {
                try {
                    RandomAccessFile mainRandomAccessFile = new RandomAccessFile(mainPath, "rw");
                    // Appends to the end of segment 1. Later segments are copied in order through
                    // a 256 KiB buffer, without their headers, and each is deleted once copied.
                    mainRandomAccessFile.seek(mainRandomAccessFile.length());
                    byte[] bytes = new byte[1024 * 256];
                    for (int fileNum = 2; fileNum <= Position; fileNum++) {
                        String filePath = Path.concat(".").concat(String.valueOf(fileNum));
                        RandomAccessFile otherRandomAccessFile = new RandomAccessFile(filePath, "r");
                        otherRandomAccessFile.seek(getHeadLength());
                        int len = 0;
                        while ((len = otherRandomAccessFile.read(bytes, 0, bytes.length)) != -1) {
                            mainRandomAccessFile.write(bytes, 0, len);
                        }
                        otherRandomAccessFile.close();
                        FileTools.delete(filePath);
                    }
                    // Reset only after every segment was copied; on an exception the remaining
                    // segment files and Position stay as they were.
                    Position = 0;
                    mainRandomAccessFile.close();
                    FileTools.renameTo(mainPath, getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Discards the whole recording: the live segment, all segment files and the joined file. It
     * then resets the counters and notifies the listener once.
     */
    public void cancel() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileTools.delete(getPath());
        for (int i = 1; i <= Position; i++) {
            FileTools.delete(getPath().concat(".").concat(String.valueOf(i)));
        }
        Position = 0;
        RecorderTime = 0;
        mediaRecorder = null;
        if (listener != null) {
            listener.onAudioRecorder(this);
        }
    }

    /**
     * Only the polling timer stops; the recorder and the files are left to pause, stop or cancel.
     */
    public void release() {
        if (timerTask != null) {
            timerTask.stop();
        }
    }

    public interface OnAudioRecorderListener {
        void onAudioRecorder(AudioRecorder audioRecorder);
    }
}
