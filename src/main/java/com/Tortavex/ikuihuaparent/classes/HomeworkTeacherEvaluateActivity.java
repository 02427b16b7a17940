/*
 * Lets a teacher view one student's homework submission and post a comment made of text, recorded
 * voice clips, or both. onCreate reads the submission from the intent and fetches its detail over
 * HTTP. On success it stores homeWorkTotal and WorkSubmitSource and posts message 0 to handle,
 * which calls setView to fill the header, the voice list and the image grid. Tapping voice_text
 * opens a recording dialog whose clips collect in voiceVos. Submitting posts message 0 to
 * myHandler, which sends a hand-built multipart POST on an AsyncTask, broadcasts on success and
 * then finishes via message 3. One MediaPlayer is shared by both voice adapters and by the
 * lifecycle methods that stop and release it.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.VoiceAdapter;
import com.Tortavex.ikuihuaparent.adapter.VoiceGridViewAdapter;
import com.Tortavex.ikuihuaparent.adapter.ZoneItemGridAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.comm.ViewHeightBasedOnChildren;
import com.Tortavex.ikuihuaparent.entry.HomeWorkTotalVo;
import com.Tortavex.ikuihuaparent.entry.VoiceVo;
import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.entry.WorkSubmitVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StreamTool;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.Tortavex.ikuihuaparent.view.MyListView;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.yuyin.VoiceRecording;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class HomeworkTeacherEvaluateActivity extends UMBaseActivity {

    private Intent intent;
    private WorkSubmitVo workSubmitVo;
    private EditText evaluate_edit;
    private Button submit_homework_evaluate;
    private AQuery aq;
    private VoiceRecording voiceRecording;
    private RelativeLayout layout_back;

    private int time;
    /**
     * Static, so one list is shared by every instance and outlives the activity; buildFiles adds
     * each path in it as an upload part ahead of the voice clips.
     */
    public static ArrayList<String> uploadImages = new ArrayList<String>();

    /**
     * Set each time recording starts; the mp3 path is what a finished clip stores and later
     * uploads.
     */
    String voiceFileNameRaw;
    String voiceFileNameMp3;

    private static final String CHARSET = "utf-8";
    private static final int TIME_OUT = 30000;

    /**
     * Screen width in pixels, captured once in onCreate and used by setGridView to size the image
     * grid.
     */
    private float width;

    //作业详情
    private MyGridView course_item_list;
    private TextView voice_text;

    private TextView home_work_unview;
    private MyTextView home_work_title;
    /**
     * These two collections are passed to both VoiceAdapter and VoiceGridViewAdapter together with
     * the same mediaPlayer, so both lists share one playback state.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
    private MediaPlayer mediaPlayer;
    private MyListView homework_voice_list;
    private VoiceAdapter homeworkVoiceAdapter;

    private List<WorkSFVO> WorkSubmitSource;
    private TextView textView3;

    /**
     * Runs setView on the main thread once the detail request has stored homeWorkTotal; only
     * message 0 is handled.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                setView();
            }
        }
    };

    /**
     * Built in initView over the voiceVos list object itself, so clips added to voiceVos appear
     * after notifyDataSetChanged without rebuilding the adapter.
     */
    VoiceGridViewAdapter voiceGridViewAdapter;
    private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_teacher_evaluate);
        intent = this.getIntent();
        // The caller must supply this extra, because getSID and getWorkID are called on it a few
        // lines below.
        workSubmitVo = (WorkSubmitVo) intent.getSerializableExtra("workSubmitVo");

        aq = new AQuery(this);
        Display display = HomeworkTeacherEvaluateActivity.this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        this.width = metric.widthPixels; // 屏幕宽度（像素）

        voiceRecording = new VoiceRecording();
        mediaPlayer = new MediaPlayer();
        // initView must run before the detail request, since setView later writes into the views
        // found there.
        initView();
        getHomeWorkTotalDetail(workSubmitVo.getSID(), workSubmitVo.getWorkID());
    }

    private HomeWorkTotalVo homeWorkTotal;

    private void initView() {
        // 返回
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        evaluate_edit = (EditText) getView(R.id.evaluate_edit);
        submit_homework_evaluate = (Button) getView(R.id.submit_homework_evaluate);
        submit_homework_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A comment needs either non-empty text or at least one voice clip; empty text is
                // then left out of the params by buildHomeWorkParams.
                if ("".equals(evaluate_edit.getText().toString()) && voiceVos.size() == 0) {
                    LogUtil.showTost("请填写评语！");
                } else {
                    // myHandler drops this message while homeWorkTotal is still null, so
                    // submitting before the detail has loaded sends nothing and shows no toast.
                    myHandler.sendEmptyMessage(0);
                }
            }
        });

        voiceGridView = (MyGridView) getView(R.id.homework_voice_gridview);
        voice_text = (TextView) getView(R.id.voice_text);

        home_work_unview = (TextView) getView(R.id.home_work_unview);
        textView3 = (TextView) getView(R.id.textView3);
        home_work_title = (MyTextView) getView(R.id.home_work_title);
        homework_voice_list = (MyListView) getView(R.id.homework_voice_list);
        course_item_list = (MyGridView) getView(R.id.course_item_list);

        // Recording is capped at 8 clips; at 8 the tap only shows a toast.
        voice_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击（录音）
                if (voiceVos.size() >= 8) {
                    LogUtil.showTost("最多发送8条语音！");
                } else {
                    voiceDialog();
                }
            }
        });
        // The adapter is created here but attached to voiceGridView only when the first clip is
        // saved.
        voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this, mediaPlayer, isPlayMap, imageViews);
    }

    // 后退
    @Override
    public void onBackPressed() {
        // Playback is stopped so audio does not outlive the screen; the player itself is released
        // in onDestroy.
        super.onBackPressed();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be reused, so nothing may touch mediaPlayer once the
        // activity is destroyed.
        mediaPlayer.release();
    }

    /**
     * Message 0 starts the upload; message 3 arrives from onPostExecute after a successful upload
     * and closes the screen.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both the comment and the submission ID come from state captured now, so the text is
            // read at the moment of sending.
            if (msg.what == 0 && homeWorkTotal != null) {
                Map<String, Object> params = buildHomeWorkParams(evaluate_edit.getText().toString(), homeWorkTotal.getSubmit_ID());
                Map<String, File> files = buildFiles();
                addHomeworkInfo(params, files);
            }
            if (msg.what == 3) {
                LogUtil.showTost("完成！");
                finish();
            }
        }
    };

    /**
     * 作业评语
     *
     * @param CommentConent 内容
     */
    private HashMap<String, Object> buildHomeWorkParams(String CommentConent, String SubmitID) {
        // Null or empty values are skipped, so the map holds zero to two entries; for example,
        // empty text with SubmitID "42" gives only {SubmitID=42}.
        Map<String, Object> params = new HashMap<String, Object>();
        if (CommentConent != null && !"".equals(CommentConent)) {
            params.put("CommentConent", CommentConent);
        }
        if (SubmitID != null && !"".equals(SubmitID)) {
            params.put("SubmitID", SubmitID);
        }
        return (HashMap<String, Object>) params;
    }

    AsyncTask<Void, Void, String> addHomeworkTask;

    /**
     * 图片，音频
     */
    private LinkedHashMap<String, File> buildFiles() {
        // LinkedHashMap keeps insertion order, so image parts are sent before voice parts. Keys
        // are unique, so a path listed twice is uploaded once.
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        for (String filepath : uploadImages) {
            files.put(filepath, new File(filepath));
        }

        // A voice key is the path plus "|" plus the clip length, for example "/x/v.mp3|15";
        // addHomeworkInfoThread splits on "|" to recover 15.
        if (voiceVos.size() > 0) {
            for (VoiceVo voiceVo : voiceVos) {
                files.put(voiceVo.getFilePath() + "|" + voiceVo.getTime(), new File(voiceVo.getFilePath()));
            }
            return files;
        } else {
            return files;
        }
    }


    //添加评语
    private void addHomeworkInfo(final Map<String, Object> params, final Map<String, File> files) {

        // doInBackground runs the blocking POST on a worker thread; onPostExecute parses the reply
        // on the UI thread.
        addHomeworkTask = new AsyncTask<Void, Void, String>() {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params1) {
                // addHomeworkInfoThread returns an empty string on network or URL errors, which
                // then fails JSON parsing below.
                return addHomeworkInfoThread(params, files);
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                CommonUtils.cancelProgressDialog();
                try {
                    // An empty or non-JSON result throws here and lands in the catch. A toast is
                    // shown, and the screen stays open.
                    JSONObject jsonObject = new JSONObject(result);
                    // On a server-side error the message is shown and the activity stays open, so
                    // the teacher can edit and resend.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        CommonUtils.cancelProgressDialog();
                    } else {
                        //发送评语后，通知界面更新数据。
                        Intent intent = new Intent();
                        // Other screens listening for this action receive the same submission
                        // object so they can refresh their data.
                        intent.putExtra("workSubmitVo", workSubmitVo);
                        intent.setAction("CLASS_HOMEWORK_TEACHER_EVALUATE");
                        sendBroadcast(intent);

                        // Finishing goes through myHandler message 3, which shows the completion
                        // toast first.
                        myHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.showTost("提交失败，请重试！");
                }
            }
        };
        // The task takes no arguments; params and files are captured from the enclosing method.
        addHomeworkTask.execute(null, null, null);
    }

    /**
     * 添加作业评语
     *
     * @param params 文本参数
     * @param files  上传文件
     */
    public String addHomeworkInfoThread(Map<String, Object> params, Map<String, File> files) {
        // Blocking network call, so it must not run on the main thread. It returns the response
        // body, or "" if a MalformedURLException or IOException is caught.
        String result = "";
        // A fresh random boundary per request separates the parts and is unlikely to occur inside
        // any uploaded data.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--";
        String LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String url = Constant.BASE_URL + "Api_V2/AppCloudWork/ApiAddWorkComment";
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        InputStream in = null;
        InputStream is = null;

        try {
            URL uri = new URL(url);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoInput(true);  // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            // The boundary is declared in the Content-Type header so the server can split the body
            // into parts.
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
            // MyApplication.USER_INFO must already be set, because getUserToken is called on it
            // with no null check.
            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
            conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
            conn.addRequestProperty("sgDeviceType", "3");
            conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
            conn.addRequestProperty("sgVersion", MyApplication.getVersion());
            conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
            conn.addRequestProperty("sgDesc", "");
            // Each text field becomes a part of the form: "--boundary", a Content-Disposition line
            // with the field name, type and encoding headers, a blank line, the value, then CRLF.
            StringBuilder sb = new StringBuilder();
            // 首先组拼文本类型的参数
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                sb.append(entry.getValue());
                sb.append(LINEND);
            }
            outStream = new DataOutputStream(conn.getOutputStream());
            // All text parts are written in one write, before any file part.
            outStream.write(sb.toString().getBytes());
            // 发送文件数据
            if (files != null) {
                for (Map.Entry<String, File> fileEntry : files.entrySet()) {
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append(PREFIX);
                    sbFile.append(BOUNDARY);
                    sbFile.append(LINEND);
                    // name是post中传参的键 filename是文件的名称

                    String filename = fileEntry.getValue().getName();
                    // Only .mp3 files get their clip length appended to the sent filename; every
                    // file, image or audio, uses the field name SourceFile.
                    if (filename.endsWith(".mp3")) {
                        // Takes everything after the first "|": for key "/x/v.mp3|15" the time is
                        // "15" and the filename sent is "v.mp3x15". With no "|", indexOf returns
                        // -1 and the whole key becomes the time.
                        String time = fileEntry.getKey().substring(fileEntry.getKey().indexOf("|") + 1, fileEntry.getKey().length());
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
                                + filename + "x" + time + "\";filetype=\"" + "mp3" + "\"" + LINEND);
                    } else {
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
                                + filename + "\"" + LINEND);
                    }

                    sbFile.append("Content-Type: application/octet-stream; charset="
                            + CHARSET + LINEND);
                    sbFile.append(LINEND);
                    outStream.write(sbFile.toString().getBytes());
                    is = new FileInputStream(fileEntry.getValue());
                    // The file is copied in 1 KB chunks, the stream is closed per file, and a CRLF
                    // ends each part before the next boundary.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    is.close();
                    outStream.write(LINEND.getBytes());
                }
            }
            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            // The closing delimiter is the boundary with "--" on both sides, which tells the
            // server the body is complete.
            outStream.write(end_data);
            outStream.flush();
            // Reading the status sends the request. For an error status getInputStream throws
            // IOException, so the method returns "".
            conn.getResponseCode();
            in = conn.getInputStream();
            result = StreamTool.convertStreamToString(in);
            outStream.close();
            conn.disconnect();
            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the early return; any stream left open is
            // closed, along with the connection.
            StreamTool.closeQuietly(outStream);
            StreamTool.closeQuietly(in);
            StreamTool.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Requires homeWorkTotal and WorkSubmitSource to be set, which getHomeWorkTotalDetail does
     * before posting message 0.
     */
    private void setView() {

        textView3.setText(homeWorkTotal.getStuTrueName());//学生名字
        home_work_unview.setText(homeWorkTotal.getAddTimeCN());
        home_work_title.setText(homeWorkTotal.getSubmitSRC());

        //提交音频作业
        ArrayList<WorkSFVO> voiceHomeworkList = new ArrayList<>();
        //提交文件作业
        ArrayList<WorkSFVO> fileHomeworkList = new ArrayList<>();

        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> images100 = new ArrayList<>();
        // Each submitted source goes to exactly one of the two lists.
        for (WorkSFVO workSFVO : WorkSubmitSource) {
            // SourceType "17" marks a voice item; everything else is treated as an image, and its
            // full URL and 100-pixel thumbnail are added at the same index in the two parallel
            // lists.
            if ("17".equals(workSFVO.getSourceType())) {
                voiceHomeworkList.add(workSFVO);
            } else {
                fileHomeworkList.add(workSFVO);
                images.add(workSFVO.getURL());
                images100.add(workSFVO.getThumb_Url_100());
            }
        }
        //语音
        homeworkVoiceAdapter = new VoiceAdapter(voiceHomeworkList, this, mediaPlayer, 0, imageViews,isPlayMap);
        homework_voice_list.setAdapter(homeworkVoiceAdapter);
        //图片
        setGridView(course_item_list, images,images100);

    }

    //图片
    public void setGridView(MyGridView course_item_list, ArrayList<String> images,ArrayList<String> images100) {
        // With no images the grid is hidden and takes no space.
        if (images.size() == 0) {
            course_item_list.setVisibility(View.GONE);
        } else {
            course_item_list.setVisibility(View.VISIBLE);
            ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(this);
            int w;
            // Exactly four images form a 2×2 block; any other count uses 3 columns.
            if (images.size() == 4) {
                course_item_list.setNumColumns(2);
                // Each column is a quarter of the screen width, plus 3dp for each gap between
                // columns. With a 1080 px screen, 4 images give 270×2 + 3dp; 5 images give 270×3 +
                // 6dp.
                w =  (int) (width / 4 ) * 2 +basedOnChildren.dip2px(this, 3);
            } else {
                course_item_list.setNumColumns(3);
                w =   (int) (width / 4 ) * 3 + 2 * basedOnChildren.dip2px(this, 3) ;
            }
            LinearLayout.LayoutParams
                    params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 5dp top margin separates the grid from the text above it.
            params.setMargins(0,basedOnChildren.dip2px(this,5),0,0);

            course_item_list.setLayoutParams(params);
            course_item_list.setAdapter(new ZoneItemGridAdapter(images100, images, this,aq,images100,images));
        }
    }

    /**
     * 调用作业详情
     */
    public void getHomeWorkTotalDetail(String SID, String Work_ID) {
        // The progress dialog shown here is dismissed in both onFailure and onSuccess.
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");
        // SID and Work_ID are joined into the query string as they are, without URL encoding.
        String url = Constant.BASE_URL + "/Api/AppCloudWork/ApiGetWorkSubmitDetail?SID=" + SID + "&Work_ID=" + Work_ID;
        MyApplication.client.get(url,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        super.onSuccess(arg0, arg1);
                        CommonUtils.cancelProgressDialog();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(arg1);
                            // On a server error only a toast with the message and error code
                            // appears; homeWorkTotal stays null, so submitting later does nothing.
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(HomeworkTeacherEvaluateActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                            } else {
                                //gson解析对象
                                Gson gson = new Gson();
                                JSONObject jsonData = jsonObject.getJSONObject("Data");
                                // The Data object is re-serialized and mapped by Gson onto
                                // HomeWorkTotalVo; its WorkSubmitSource list is kept for setView.
                                homeWorkTotal = gson.fromJson(jsonData.toString(), HomeWorkTotalVo.class);
                                WorkSubmitSource = homeWorkTotal.getWorkSubmitSource();
                                handle.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                }
        );
    }

    // 录音相关

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus stops any playback and cancels an active recording.
        super.onWindowFocusChanged(hasFocus);
        // Refreshing both adapters after stopping resets their play indicators from the shared
        // isPlayMap.
        if (!hasFocus) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                if (homeworkVoiceAdapter != null) {
                    homeworkVoiceAdapter.notifyDataSetChanged();
                }
                voiceGridViewAdapter.notifyDataSetChanged();
            }
            // Clearing isRecoed before dismissing means the dialog's dismiss listener finds
            // nothing to stop, so the recorder is stopped only once.
            if (isRecoed) {
                isRecoed = false;
                timeHandle.removeCallbacks(runnable);
                builder.dismiss();
                voiceRecording.stop(true, true);
            }
        }
    }

    /**
     * Its handleMessage does nothing beyond super; the handler only serves as a queue for the
     * one-second recording timer.
     */
    private Handler timeHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Holds the dialog that is currently open; every showDialog call replaces it.
     */
    private Dialog builder = null;
    /**
     * True from the ready press until done, dismissal or focus loss. The stop paths test it and
     * clear it first, so only one of them stops the recorder.
     */
    private boolean isRecoed = false;
    private TextView voice_text2;
    private Button done_btn;
    /**
     * Ticks once a second while recording; time counts whole seconds, so the first tick, one
     * second after start, shows "1s".
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // At 120 ticks the tap on done is simulated, so a clip lasts at most about two
            // minutes.
            if (time >= 120) {
                //录音达到2分钟自动结束
                done_btn.performClick();
            } else {
                time++;
                voice_text2.setText(time + "s");
                timeHandle.postDelayed(this, 1000);
            }
        }
    };


    //录音dialog
    private void voiceDialog() {
        // The dialog views are looked up fresh each time, and done_btn and voice_text2 are kept in
        // fields because runnable uses them.
        View voice_dialog = LayoutInflater.from(HomeworkTeacherEvaluateActivity.this).inflate(R.layout.dialog_add_voice, null);

        final ImageButton ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
        done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
        voice_text2 = (TextView) voice_dialog.findViewById(R.id.voice_text);

        ready_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set first, so a dismissal or focus loss from here on stops the
                // recorder.
                isRecoed = true;
                ready_btn.setVisibility(View.GONE);
                done_btn.setVisibility(View.VISIBLE);
                long startVoiceT = System.currentTimeMillis();
                // A millisecond timestamp keeps each recording's file names distinct.
                String dateStr = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
                File voiceFile = getExternalFilesDir(null);
                String path = voiceFile.getAbsolutePath();
                Log.i("mag", "path : " + path);

                voiceFileNameRaw = path + "." + dateStr + ".raw";
                voiceFileNameMp3 = path + "." + dateStr + ".mp3";
                voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
                // time is reset before the first tick is queued, so each clip counts from zero.
                time = 0;
                timeHandle.postDelayed(runnable, 1000);
            }
        });

        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPreExecute clears isRecoed and cancels the timer before dismissing; otherwise
                // the dismiss listener would also stop the recorder, with different flags.
                AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        CommonUtils.showProgressDialog(HomeworkTeacherEvaluateActivity.this, "");
                        // This must stay ahead of builder.dismiss below.
                        isRecoed = false;
                        timeHandle.removeCallbacks(runnable);
                        builder.dismiss();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // Pressing done within the first second leaves time at 0, so the clip is
                        // rejected with a toast and not added.
                        if (time <= 0) {
                            LogUtil.showTost("录音时间太短，请重新录制！");
                        } else {
                            // The clip length in seconds is stored as a string; buildFiles uses it
                            // as the part of the key after "|".
                            VoiceVo voiceVo = new VoiceVo();
                            voiceVo.setTime(time + "");
                            voiceVo.setFilePath(voiceFileNameMp3);
                            voiceVos.add(voiceVo);

                            ViewGroup.LayoutParams params1 = voiceGridView.getLayoutParams();

                            // The grid is widened to fit every clip: count × (int)(dp_64 + 30) px.
                            // If dp_64 resolves to 128 px, 3 clips give 474 px and each column is
                            // 143 px.
                            float dp1 = getResources().getDimension(R.dimen.dp_64);
                            int width = voiceVos.size() * (int) ((dp1 + 30));
                            params1.width = width;
                            voiceGridView.setLayoutParams(params1);
                            voiceGridView.setColumnWidth((int) (dp1 + 15));

                            voiceGridView.setStretchMode(GridView.NO_STRETCH);
                            // Reattaching the adapter makes the grid rebuild its cells with the
                            // new column width.
                            voiceGridView.setAdapter(voiceGridViewAdapter);
                            voiceGridViewAdapter.notifyDataSetChanged();
                        }
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        // Stopping the recorder runs off the UI thread; the clip is saved or
                        // rejected in onPostExecute.
                        voiceRecording.stop(false, true);
                        return null;
                    }
                };
                asyncTask.execute(null, null, null);

            }
        });
        showDialog(voice_dialog);
    }

    private MyGridView voiceGridView;

    public void showDialog(View view) {
        // Each call builds a new bottom-anchored, untitled dialog with a transparent background,
        // whose content fills the screen width.
        builder = new Dialog(HomeworkTeacherEvaluateActivity.this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1.0f;
        win.setAttributes(wlp);
        builder.getWindow().setAttributes(wlp);
        // Outside touches do not close the dialog, so a recording ends only through done, another
        // dismissal (such as the back key) or focus loss.
        builder.setCanceledOnTouchOutside(false);

        // If the dialog closes while recording is still flagged, the timer is cancelled and the
        // recorder is stopped with both flags true, and no clip is added to voiceVos.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isRecoed) {
                    isRecoed = false;
                    timeHandle.removeCallbacks(runnable);
                    builder.dismiss();
                    voiceRecording.stop(true, true);
                }
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The content is given the full screen width in pixels, measured at the time the dialog is
        // built.
        builder.setContentView(view, new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));

        if (builder != null) {
            builder.show();
        }
    }
}
