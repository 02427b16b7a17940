/*
 * Turns a hold-to-talk button into a voice recorder that hands a finished audio file to a
 * listener. A press inside the button starts AudioRecorder2Mp3Util writing a raw file and an mp3
 * file under the app's external files directory. Releasing sends the file, while sliding above the
 * button or a cancelled gesture discards it. The flag field makes press and release alternate, a
 * one-second countdown sends automatically after 60 seconds, and mPollTask polls the amplitude
 * every 300 ms to pick a volume icon. Both listeners must be set before the first press, since
 * onTouch calls them without null checks.
 */
package com.Tortavex.ikuihuaparent.yuyin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.Date;

public class VoiceRecording implements View.OnTouchListener {

    Button mVoiceSpeakBtn;
    Context context;
    OnVoiceDoneListener voiceDoneListener;
    /**
     * Created lazily by start and set back to null at the end of every stop, so each recording
     * gets a new instance.
     */
    AudioRecorder2Mp3Util _2Mp3util = null;

    protected MediaPlayer mMediaPlayer;
    protected MediaRecorder mMediaRecorder;

    private View chat_voice_popup;

    private TextView recordText;
    private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_cancle, voice_rcd_hint_tooshort;
    /**
     * Millisecond timestamps taken at press and at release or timeout, used to work out the whole
     * seconds recorded.
     */
    private long startVoiceT, endVoiceT;

    /**
     * 1 means idle and ready for ACTION_DOWN, 2 means recording and waiting for ACTION_UP or
     * ACTION_CANCEL; events of the other kind are ignored for starting and stopping.
     */
    private int flag = 1;
    /**
     * True only during the 500 ms while the too-short hint is on screen.
     */
    private boolean isShosrt = false;

    private boolean isRecording = false;

    private static final int POLL_INTERVAL = 300;
    /**
     * Runs the amplitude polling and the delayed hiding of the too-short hint.
     */
    Handler handler = new Handler();

    ImageView volume;

    ImageView scImage;
    String voiceFileNameRaw;
    String voiceFileNameMp3;

    /**
     * Seconds left before automatic sending; reset to 60 on every press, release and external
     * stop.
     */
    int time = 60;
    private Handler timeHandler = new Handler();
    // Counts down the 60 second recording limit; shows the remaining seconds in the last 10 and sends on timeout
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The first run comes one second after the press and leaves 59. Values 59 to 11 only
            // reschedule, values 10 to 1 also post message 2, and 0 sends. For example, 50 seconds
            // in, time is 10 and the text reads "10秒后自动发送".
            time--;
            if (time > 10) {
                timeHandler.postDelayed(this, 1000);
            } else if (time > 0 && time <= 10) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = time;
                textHandler.sendMessage(msg);
                timeHandler.postDelayed(this, 1000);
            } else if (time == 0) {
                // At zero the recording is finished as if the finger had been lifted, and the
                // runnable is not posted again, which ends the countdown.
                onStartRecordListener.onStop();
                textHandler.sendEmptyMessage(0);
                endVoiceT = System.currentTimeMillis();
                // With flag back at 1, the finger's later ACTION_UP fails the flag == 2 test, so
                // the recording is not sent a second time.
                flag = 1;
                // Here the difference is close to 60000 ms, so t is normally about 60.
                int t = (int) ((endVoiceT - startVoiceT) / 1000);
                if (t < 1) {
                    stop(true);
                    isShosrt = true;
                    textHandler.sendEmptyMessage(1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voice_rcd_hint_tooshort.setVisibility(View.GONE);
                            chat_voice_popup.setVisibility(View.GONE);
                            isShosrt = false;
                        }
                    }, 500);
                }
                stop(false);
                voiceDoneListener.doAfterVoice(voiceFileNameMp3, t);
            }

        }
    };

    /**
     * Message 0 restores the idle button and hides the popup, 1 swaps in the too-short hint, and 2
     * writes the countdown from msg.obj.
     */
    private Handler textHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    mVoiceSpeakBtn.setText("按住 说话");
                    mVoiceSpeakBtn.setBackgroundResource(R.drawable.shape_chat_voice_bg);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    chat_voice_popup.setVisibility(View.GONE);
                    recordText.setText("移动取消发送");
                    break;
                case 1:
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_cancle.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    recordText.setText(msg.obj + "秒后自动发送");
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop(false);
        }
    };
    /**
     * Reposts itself every POLL_INTERVAL ms until stop(boolean) removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            int amp = _2Mp3util.getAmplitude();
            updateDisplay(amp);
            handler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };


    /**
     * context must be an Activity, because findViewById casts it in order to look up the popup
     * views.
     */
    public VoiceRecording(Button btn, Context context, XListView mMsgListView) {
        this.mVoiceSpeakBtn = btn;
        this.context = context;
        findViewById();
    }

    public VoiceRecording() {

    }

    /**
     * Finds the popup and hint views in the Activity's layout and registers this object as the
     * button's touch listener. The popup's listener returns false, so it never consumes touches.
     * recordText is looked up inside the recording hint.
     */
    public void findViewById() {
        chat_voice_popup = ((Activity) context).findViewById(R.id.chat_voice_popup);
        chat_voice_popup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        voice_rcd_hint_rcding = (LinearLayout) ((Activity) context).findViewById(R.id.voice_rcd_hint_rcding);
        recordText = (TextView) voice_rcd_hint_rcding.findViewById(R.id.recordText);
        voice_rcd_hint_cancle = (LinearLayout) ((Activity) context).findViewById(R.id.voice_rcd_hint_cancle);
        voice_rcd_hint_tooshort = (LinearLayout) ((Activity) context).findViewById(R.id.voice_rcd_hint_tooshort);
        volume = (ImageView) ((Activity) context).findViewById(R.id.volume);
        scImage = (ImageView) ((Activity) context).findViewById(R.id.sc_img1);
        mVoiceSpeakBtn.setOnTouchListener(this);

    }

    /**
     * doAfterVoice receives the mp3 path and the duration in whole seconds; stopVoice is called on
     * each accepted press before recording starts.
     */
    public interface OnVoiceDoneListener {
        public void doAfterVoice(String FilePath, int t);

        public void stopVoice();
    }

    public void setVoiceDoneListener(OnVoiceDoneListener lis) {
        voiceDoneListener = lis;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The button and cancel-hint positions are re-read on every event, because they are
        // compared against the event's raw coordinates.
        int[] location = new int[2];
        mVoiceSpeakBtn.getLocationInWindow(location);
        int btn_rc_Y = location[1];
        int btn_rc_X = location[0];
        int[] del_location = new int[2];
        voice_rcd_hint_cancle.getLocationInWindow(del_location);
        int del_Y = del_location[1];
        int del_x = del_location[0];
        if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
            // A press starts recording only if it lies below the button's top edge and right of
            // its left edge.
            if (event.getRawY() > btn_rc_Y && event.getRawX() > btn_rc_X) {
                time = 60;
                timeHandler.postDelayed(runnable, 1000);
                voiceDoneListener.stopVoice();
                onStartRecordListener.onStart();
                mVoiceSpeakBtn.setText("松开 发送");
                mVoiceSpeakBtn.setBackgroundResource(R.drawable.shap_chat_voice_grey);
                chat_voice_popup.setVisibility(View.VISIBLE);
                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                voice_rcd_hint_cancle.setVisibility(View.GONE);
                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                startVoiceT = System.currentTimeMillis();
                // Millisecond-precision name from the start time; the leading dot makes the files
                // hidden in ordinary directory listings.
                String voiceName = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
                File voice = context.getExternalFilesDir(null);
                String voicePath = voice.getAbsolutePath();
                Log.i("mag", "path : " + voicePath);
                voiceFileNameRaw = voicePath + "/." + voiceName + ".raw";
                voiceFileNameMp3 = voicePath + "/." + voiceName + ".mp3";

                start(voiceFileNameRaw, voiceFileNameMp3);
                // Set only after start, so further DOWN or MOVE events during the gesture do not
                // start another recording.
                flag = 2;
            }
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && flag == 2) {
            {
                // Cancelled first, so the countdown cannot fire after the release has already been
                // handled.
                timeHandler.removeCallbacks(runnable);
                time = 60;
                recordText.setText("移动取消发送");

                onStartRecordListener.onStop();
                mVoiceSpeakBtn.setText("按住 说话");
                mVoiceSpeakBtn.setBackgroundResource(R.drawable.shape_chat_voice_bg);
                // Releasing above the button's top edge, or a gesture the system cancels, discards the recording.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getRawY() < btn_rc_Y) {
                    chat_voice_popup.setVisibility(View.GONE);
                    stop(true);
                    flag = 1;
                } else {
                    endVoiceT = System.currentTimeMillis();
                    flag = 1;
                    // Integer division truncates: 999 ms gives 0 and counts as too short, and 1500
                    // ms gives 1 and is sent.
                    int t = (int) ((endVoiceT - startVoiceT) / 1000);
                    if (t < 1) {
                        stop(true);
                        isShosrt = true;
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_cancle.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                chat_voice_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }
                        }, 500);
                        // Returning here skips the hint logic below, which would otherwise bring
                        // back the recording hint over the too-short hint.
                        return false;
                    }
                    stop(false);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    chat_voice_popup.setVisibility(View.GONE);
                    voiceDoneListener.doAfterVoice(voiceFileNameMp3, t);

                }
            }
        }
        // Runs for every event, including moves: a finger above the button's top edge shows the
        // cancel hint, and otherwise the recording hint is shown.
        if (event.getRawY() < btn_rc_Y) {
            voice_rcd_hint_rcding.setVisibility(View.GONE);

            voice_rcd_hint_cancle.setVisibility(View.VISIBLE);
            if (event.getRawY() >= del_Y && event.getRawY() <= del_Y + voice_rcd_hint_cancle.getHeight()) {
                if (event.getRawX() >= del_x) {
                    if (event.getRawX() < event.getRawX() + voice_rcd_hint_cancle.getWidth()) {
                    }
                }
            }
        } else {
            voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
            voice_rcd_hint_cancle.setVisibility(View.GONE);
        }

        return false;
    }


    /**
     * An existing recorder instance is reused; otherwise a new one is built with the given raw and
     * mp3 paths. Amplitude polling starts only if startRecording reports success.
     */
    public void start(String name, String nameMp3) {
        isRecording = true;
        if (_2Mp3util == null) {
            _2Mp3util = new AudioRecorder2Mp3Util(null, name, nameMp3);
        }
        boolean result = _2Mp3util.startRecording();
        if (result) {
            handler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    }

    /**
     * Same as start, but without amplitude polling.
     */
    public void start(String name, String nameMp3, boolean isHomework) {
        isRecording = true;
        if (_2Mp3util == null) {
            _2Mp3util = new AudioRecorder2Mp3Util(null, name, nameMp3);
        }
        _2Mp3util.startRecording();
    }

    /**
     * Does the same stop and clean-up as stop(boolean), but leaves mPollTask and the volume icon
     * alone.
     */
    public void stop(boolean deleteFile, boolean fromHomework) {
        isRecording = false;
        handler.removeCallbacks(mSleepTask);
        if (_2Mp3util == null) {
            _2Mp3util = new AudioRecorder2Mp3Util((Activity) context);
        }
        // Paths are read and the raw file removed only when stopping and converting succeeds; the
        // mp3 file is also removed when deleteFile is true.
        boolean result = _2Mp3util.stopRecordingAndConvertFile();
        if (result) {
            voiceFileNameRaw = _2Mp3util.getFilePath(AudioRecorder2Mp3Util.RAW);
            voiceFileNameMp3 = _2Mp3util.getFilePath(AudioRecorder2Mp3Util.MP3);
            _2Mp3util.cleanFile(AudioRecorder2Mp3Util.RAW);
            if (deleteFile) {
                _2Mp3util.cleanFile(AudioRecorder2Mp3Util.MP3);
            }
        }
        _2Mp3util.close();
        _2Mp3util = null;
    }

    public void stop(boolean deleteFile) {
        isRecording = false;
        handler.removeCallbacks(mSleepTask);
        handler.removeCallbacks(mPollTask);

        if (_2Mp3util == null) {
            _2Mp3util = new AudioRecorder2Mp3Util((Activity) context);
        }
        boolean result = _2Mp3util.stopRecordingAndConvertFile();
        if (result) {
            voiceFileNameRaw = _2Mp3util.getFilePath(AudioRecorder2Mp3Util.RAW);
            voiceFileNameMp3 = _2Mp3util.getFilePath(AudioRecorder2Mp3Util.MP3);

            _2Mp3util.cleanFile(AudioRecorder2Mp3Util.RAW);
            if (deleteFile) {
                _2Mp3util.cleanFile(AudioRecorder2Mp3Util.MP3);
            }
        }
        _2Mp3util.close();
        // Resets the volume icon to the lowest level, ready for the next recording.
        volume.setImageResource(R.drawable.icon_amp1);
        _2Mp3util = null;
    }

    @SuppressLint("NewApi")
    public void stop() {
        timeHandler.removeCallbacks(runnable);
        time = 60;
        recordText.setText("移动取消发送");
        onStartRecordListener.onStop();
        mVoiceSpeakBtn.setText("按住 说话");
        mVoiceSpeakBtn.setBackgroundResource(R.drawable.shape_chat_voice_bg);
        chat_voice_popup.setVisibility(View.GONE);
        stop(true);
        flag = 1;


    }

    /**
     * Maps the polled amplitude to one of seven icons. For example, 120 falls in [100, 150) and
     * shows icon_amp4, while a negative value leaves the icon unchanged.
     */
    private void updateDisplay(int signalEMA) {
        if (signalEMA >= 0 && signalEMA < 30) {
            volume.setImageResource(R.drawable.icon_amp1);
        } else if (signalEMA >= 30 && signalEMA < 60) {
            volume.setImageResource(R.drawable.icon_amp2);
        } else if (signalEMA >= 60 && signalEMA < 100) {
            volume.setImageResource(R.drawable.icon_amp3);
        } else if (signalEMA >= 100 && signalEMA < 150) {
            volume.setImageResource(R.drawable.icon_amp4);
        } else if (signalEMA >= 150 && signalEMA < 200) {
            volume.setImageResource(R.drawable.icon_amp5);
        } else if (signalEMA >= 200 && signalEMA < 270) {
            volume.setImageResource(R.drawable.icon_amp6);
        } else if (signalEMA >= 270) {
            volume.setImageResource(R.drawable.icon_amp7);
        }
    }


    /**
     * onStart fires on an accepted press; onStop fires on release, cancel, timeout or stop().
     */
    public interface OnStartRecordListener {
        public void onStart();

        public void onStop();
    }

    private OnStartRecordListener onStartRecordListener;

    public OnStartRecordListener getOnStartRecordListener() {
        return onStartRecordListener;
    }

    public void setOnStartRecordListener(OnStartRecordListener onStartRecordListener) {
        this.onStartRecordListener = onStartRecordListener;
    }
}
