/*
 * Records a voice clip and hands it back to the calling screen as a VoiceVo result. The ready
 * button starts a take: it hides itself, shows the done button, starts VoiceRecording with a
 * matching raw and MP3 file name, and posts a one-second tick that counts and shows elapsed
 * seconds. The done button, tapped or clicked by the tick at 120 seconds, stops the tick. It then
 * stops the recorder on a background thread. Back on the UI thread it either resets the buttons
 * for a retake or returns the MP3 path and length with RESULT_OK and finishes.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.VoiceVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.yuyin.VoiceRecording;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ClassName: SoundRecordingActivity </br>
 * 录音
 */
@SuppressLint("HandlerLeak")
public class SoundRecordingActivity extends UMBaseActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Collects each clip finished in this screen; only the newest one is also returned through
     * setResult.
     */
    private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();
    private VoiceRecording voiceRecording;
    /**
     * True from the start of a take until the done task begins, so onDestroy stops the recorder
     * only when a take is still open.
     */
    private boolean isRecoed = false;

    /**
     * Both names share one timestamp, so the raw and MP3 outputs of a take differ only in
     * extension; the MP3 path is the one placed in the result.
     */
    String voiceFileNameRaw;
    String voiceFileNameMp3;
    /**
     * Whole seconds counted by runnable; 0 means the take was stopped before the first tick.
     */
    private int time;
    private TextView voice_text;

    private Button done_btn;//完成页面
    ImageButton ready_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_voice);
        voiceRecording = new VoiceRecording();
        initView();
    }

    private void initView() {
        done_btn = (Button) findViewById(R.id.done_btn);
        voice_text = (TextView) findViewById(R.id.voice_text);
        ready_btn = (ImageButton) findViewById(R.id.ready_btn);
        ready_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    // 每秒计时，达到120秒时自动完成录音
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // At the 120-second cap the runnable is not re-posted, so the count stops at 120 and
            // the done button's click handler ends the take.
            if(time >= 120){
                done_btn.performClick();
            }else{
                time++;
                voice_text.setText(time + "s");
                timeHandle.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Used only to post runnable on the thread that created it; messages get the default handling.
     */
    private Handler timeHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ready_btn:
                isRecoed =  true;
                ready_btn.setVisibility(View.GONE);
                done_btn.setVisibility(View.VISIBLE);
                long startVoiceT = System.currentTimeMillis();
                // The millisecond timestamp keeps two takes started in the same second from
                // sharing a file name.
                String str=DateUtil.date2Str(new Date(startVoiceT),"yyyyMMddHHmmssSSS");//设置日期格式
                File voiceFile = this.getExternalFilesDir(null);
                String path = voiceFile.getAbsolutePath();
                Log.i("mag","path : "+path);
                voiceFileNameRaw = path+"."+str+".raw";
                voiceFileNameMp3 = path+"."+str+".mp3";
                voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
                // Reset before the first tick is posted, so a retake after a too-short attempt
                // counts from zero.
                time = 0;
                timeHandle.postDelayed(runnable,1000);
                break;

            case R.id.done_btn:
                // Stopping runs off the UI thread, while the pre and post steps run on it, so the
                // timer and views are touched only there.
                AsyncTask<String,String,String>  asyncTask = new AsyncTask<String, String, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        CommonUtils.showProgressDialog(SoundRecordingActivity.this,"");
                        isRecoed = false;
                        // Removing the tick here freezes time before the background stop, so the
                        // reported length matches the last shown second.
                        timeHandle.removeCallbacks(runnable);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // Example: stopping at 0.8 s leaves time at 0, so the buttons flip back
                        // for a retake; stopping at 2.5 s gives time 2 and returns the clip with
                        // time "2".
                        if(time <= 0){
                            LogUtil.showTost("录音时间太短，请重新录制！");
                            done_btn.setVisibility(View.GONE);
                            ready_btn.setVisibility(View.VISIBLE);
                        } else {
                            VoiceVo voiceVo = new VoiceVo();
                            voiceVo.setTime(""+time);
                            voiceVo.setFilePath(voiceFileNameMp3);
                            voiceVos.add(voiceVo);
                            Intent intent = new Intent();
                            intent.putExtra("voice", voiceVo);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        voiceRecording.stop(false,true);
                        return null;
                    }
                };
                asyncTask.execute(null,null,null);

                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Cancels pending ticks so the runnable cannot click the button of a destroyed screen, and
        // stops a take still left open, with stop flags that differ from the done path.
        timeHandle.removeCallbacks(runnable);
        if (isRecoed) {
            isRecoed = false;
            voiceRecording.stop(true, true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

}
