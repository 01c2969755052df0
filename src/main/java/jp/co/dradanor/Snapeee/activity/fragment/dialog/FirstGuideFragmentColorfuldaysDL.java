/*
 * Runs a chain of steps after a first post. First it creates a palette for a fixed item on the
 * server. Next it reloads the user's full item list into preferences. Then it downloads a zip
 * archive to external storage and unpacks it. Each step starts only from the previous step's
 * success callback, and any failure calls downloadFailed, which turns the submit button into a
 * retry that restarts from paletteCreate and reveals a close link. The Volley queue made in
 * onCreate is shared by both API calls and follows the fragment's resume, pause and stop.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.ItemApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.ListData;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.ItemDownloadUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 初回投稿したときにカラフルデイズをDLするダイアログ
 */

public class FirstGuideFragmentColorfuldaysDL extends AppDialogFragment implements View.OnClickListener {

    private Button mSubmit;
    private TextView mDiscription;
    private ProgressBar mProgress;
    /**
     * Set to true by downloadFailed; onClick reads it to choose retry over close, and the retry
     * path resets it to false before restarting the chain.
     */
    private boolean mServerFaild;
    private TextView mClose;
    /**
     * Shared by both ItemApi calls; it is started in onResume, stopped in onPause, and onStop
     * cancels requests tagged with this fragment.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected String getScreenName() {
        return "(ダイアログ)初回の写真投稿後のダウンロード画面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDialogStyle(R.style.PreviewDialog);
        this.setDialogHeight(App.WINDOW_HEIGTH);
        this.setDialogWidth(App.WINDOW_WIDTH);
        // Created in onCreate, before onCreateView calls paletteCreate, so the first request
        // always has a queue to go into.
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.first_guide_colorfuldays, container, false);
        view.setPadding(0, 0, 0, App.STATUSBAR_HEIGHT);
        // 次回からこの画面を表示しないようにプリファレンスに書き込み
        PreferenceUtil.write(this.getContext(), "pre_CameraActivity_showGuide", false);
        this.setCancelable(false); // キャンセル不可にする

        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mDiscription = (TextView) view.findViewById(R.id.discription);
        mSubmit = (Button) view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        // A zero-duration alpha animation dims the button to 0.3 at once as a visual cue;
        // paletteCreate is what actually makes it unclickable.
        ObjectAnimator.ofFloat(mSubmit, "alpha", 0.3f).setDuration(0).start();
        mClose = (TextView) view.findViewById(R.id.close);
        //OKボタンは押せないようにし、コレクションパレットを作成
        paletteCreate();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmit) {
            // When the flag is false the button only becomes clickable through downloadSuccess, so
            // a tap here means the whole chain finished.
            if (!mServerFaild) {
                // コレクションパレット作成できたので閉じる
                finish();
            } else {
                //ダウンロード失敗時
                mServerFaild = false;
                // Before restarting, retry puts the view back into its loading state: button
                // disabled and dimmed, close link hidden, spinner visible, text back to the
                // downloading message.
                mSubmit.setClickable(false);
                mSubmit.setText(R.string.btn_close);
                ObjectAnimator.ofFloat(mSubmit, "alpha", 0.3f).setDuration(0).start();
                mClose.setVisibility(View.GONE);
                mDiscription.setText(R.string.guide_colorfuldays_download);
                mProgress.setVisibility(View.VISIBLE);
                paletteCreate();
            }
        } else if (v == mClose) {
            //ダウンロードを中断していいかどうかを確認するダイアログ
            MainDialog dialog = MainDialog.create(this.getContext(), R.string.check, R.string.guide_colorfuldays_kill_check,
                    R.string.btn_yes, R.string.btn_no);
            // Only button number 100 calls finish(); any other value leaves this dialog open in
            // its current state.
            dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                @Override
                public void onClickDialogBtn(int buttonNum) {
                    switch (buttonNum) {
                        case 100:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.showForce(getFragmentManager(), null);
        }
    }

    /**
     * Closes the dialog and then brings back an existing HostActivity with CLEAR_TOP and
     * SINGLE_TOP instead of stacking a new one.
     */
    private void finish() {
        super.dismiss();
        final Intent topIntent = new Intent(this.getContext(), HostActivity.class);
        topIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        topIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(topIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the case where resume runs without onCreate having built the
        // queue.
        if (mRequestQueue != null) {
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            // Stopping the queue pauses request dispatch while the fragment is in the background;
            // requests still queued go out again after onResume calls start().
            mRequestQueue.stop();
        }
        super.onPause();
    }



    @Override
    public void onStop() {
        super.onStop();
        // cancelAll with this fragment as tag cancels only requests carrying that tag, so
        // callbacks for those requests do not fire after the stop.
        mRequestQueue.cancelAll(this);
    }

    //カラフルデイズのコレクションパレットを作成
    private void paletteCreate() {
        // The button is disabled at the start of every run so a second tap cannot start a parallel
        // chain; only downloadSuccess or downloadFailed enables it again.
        mSubmit.setClickable(false);
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        // The item and market ids are fixed strings, so every run, retries included, asks the
        // server for the same palette for the current user.
        params.put("itemseq", "371929");
        params.put("market_id", "20");
        new ItemApi().paletteCreate(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                // A resultCode of 0 counts as success and moves on to the item list; any other
                // code ends the chain in downloadFailed, and errorCode is not used.
                if (resultCode == 0) {
                    updateItemList();
                } else {
                    downloadFailed();
                }
            }
        }, this.getContext());
    }

    private void updateItemList() {
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        // Unlike paletteCreate, this call passes no context to ItemApi.
        new ItemApi().readUserAllItems(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                if (resultCode == 0) {
                    // A null from ListData.newInstance is treated as a failure, just like a
                    // non-zero resultCode.
                    ListData result = ListData.newInstance(jsonObj);
                    if (result != null) {
                        String entities = result.getEntities();
                        // The entity string replaces whatever was stored under "items" before. It
                        // is written before the download starts, so it stays saved even if a later
                        // step fails.
                        PreferenceUtil.write(getContext(), "items", entities);
                        itemDL();
                    } else {
                        downloadFailed();
                    }
                } else {
                    downloadFailed();
                }
            }
        });
    }

    private void itemDL() {
        // The download runs in doInBackground, and the resulting File, or null, is handed to
        // onPostExecute, which decides between unzip and failure.
        new AppAsyncTask<Integer, Integer, File>() {
            @Override
            protected File doInBackground(final Integer... params) {

                File file = null;
                URI uri;
                try {
                    // The base address comes from the "snapeee.item" system property, falling back
                    // to a built-in default, with a fixed path appended; the saved file name is
                    // the last path segment, firstpost01.zip.
                    uri = new URI(System.getProperty("snapeee.item", "http://item.example") + "/item/firstpost01.zip");
                    // ファイル名を取得
                    String filename = new File(uri.getPath()).getName();
                    // ダウンロードの準備
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(uri);
                    // 接続タイムアウトを15秒に設定
                    httpclient.getParams().setParameter("http.connection.timeout", 15000);

                    // ファイルのDL実行
                    HttpResponse httpresponse = httpclient.execute(httpget);

                    // レスポンスコード取得
                    int responsecode = httpresponse.getStatusLine().getStatusCode();

                    // 正常に応答があった場合
                    if(responsecode == HttpStatus.SC_OK){

                        // ストレージにディレクトリを作成
                        String filepath = Environment.getExternalStorageDirectory().getPath() + File.separator + App.PACKAGENAME;
                        // ディレクリの作成とNoMediaの作成
                        new File(filepath).mkdir();
                        // The .nomedia marker keeps the Android media scanner from indexing this
                        // folder. The results of mkdir and createNewFile are ignored, so a folder
                        // or marker that already exists does no harm.
                        new File(filepath, ".nomedia").createNewFile();

                        // ファイルのバッファ生成
                        file = new File(filepath, filename);

                        // HTTPストリームの読み込み
                        InputStream inputstream = httpresponse.getEntity().getContent();
                        BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream, 1024*10);
                        BufferedOutputStream bufferedoutputstream = null;
                        try {
                            // The output is opened with append set to false, so a file left by an
                            // earlier attempt is overwritten. Both streams use 10 KB buffers that
                            // match the read buffer.
                            bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(file, false), 1024*10);

                            int size;
                            byte[] buffer = new byte[1024*10];
                            // ファイルのストリームを書き込み
                            while((size = bufferedinputstream.read(buffer)) != -1){
                                bufferedoutputstream.write(buffer, 0, size);
                                // Progress reports the bytes read in each chunk, but
                                // onProgressUpdate is empty, so the spinner is the only progress
                                // shown.
                                publishProgress(size);
                            }
                            bufferedoutputstream.flush();
                        } finally {
                            // Nested finally blocks close the output and then the input, and the
                            // input still gets closed if closing the output throws.
                            try {
                                if (bufferedoutputstream != null) {
                                    bufferedoutputstream.close();
                                }
                            } finally {
                                bufferedinputstream.close();
                            }
                        }
                        // Cancellation is checked only after the whole copy is done, so a
                        // cancelled task leaves the written file on disk but returns null.
                        if(isCancelled()){
                            return null;
                        }
                    }
                } catch (URISyntaxException e) {
                    // Each caught exception is logged and leaves file null, and onPostExecute
                    // treats that as a failed download.
                    e.printStackTrace();
                    file = null;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    file = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
                // The result is non-null only for a 200 response whose body was fully written; a
                // non-200 status skips the write and returns null as well.
                return file;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);
                if (result != null) {
                    // The unzip helper receives the host activity cast to AppActivity, and its
                    // listener result of 0 is the single path to downloadSuccess.
                    ItemDownloadUtil.unzip((AppActivity) getActivity(), result, new ItemDownloadUtil.OnItemDownloadListener() {
                        @Override
                        public void onDownloadFinish(int result, File file) {
                            if (result == 0) {
                                downloadSuccess();
                            } else {
                                downloadFailed();
                            }
                        }
                    }, false);
                } else {
                    downloadFailed();
                }
            }

        }.run();

    }

    /**
     * On success the spinner hides, the button becomes clickable as Close, and it fades from 0.3
     * to full alpha over 300 ms. mServerFaild stays false, so the next tap calls finish().
     */
    private void downloadSuccess() {
        mProgress.setVisibility(View.INVISIBLE);
        mSubmit.setClickable(true);
        mSubmit.setText(R.string.btn_close);
        ObjectAnimator.ofFloat(mSubmit, "alpha", 0.3f, 1).setDuration(300).start();
        mDiscription.setText(R.string.guide_colorfuldays_download_success);
    }

    private void downloadFailed() {
        mProgress.setVisibility(View.INVISIBLE);
        mServerFaild = true;
        mSubmit.setClickable(true);
        mSubmit.setText(R.string.btn_retry);
        ObjectAnimator.ofFloat(mSubmit, "alpha", 0.3f, 1).setDuration(300).start();
        mClose.setVisibility(View.VISIBLE);
        // The close link gets its listener only here, so until the first failure tapping it does
        // nothing.
        mClose.setOnClickListener(this);
        mDiscription.setText(R.string.guide_colorfuldays_download_failed);
    }


}
