/*
 * Loads, adds and edits the comments of one feed post against the server, using the post id from
 * the launching intent's post_id extra. initUi binds CommentListAdapter to allCommentList, wires
 * the send button and starts the first load. Each request shows a BusyDialog, and each reply is
 * handled on the UI thread, where the dialog is dismissed and the JSON is parsed. Adding and
 * editing have separate reply handlers: responseAddcomment also writes the new comment count into
 * the static Myapplication.row_im_comment view and the fromhomemPostdatalist object, while
 * responseEditcomment clears the pending edit id. Both reload the whole list through PostComment.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.adapter.CommentListAdapter;
import com.valbevan.all.about.model.CommentList;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of the post in the "post_id" extra: the list, a new comment, and the edit of one's
 * own comment through the same input.
 */
public class CommentActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for the adapter, the dialogs, the toasts and the
     * APIHandler instance.
     */
    private Context mContext;
    private EditText edit_comment;
    private ListView listviewcomment;
    private BusyDialog mBusyDialog;
    /**
     * Replaced in onCreate by the post_id extra. If the extra is missing, getStringExtra gives
     * null and "" + post_id sends the text "null".
     */
    private String post_id = "";
    /**
     * The id of the comment being edited; empty while the send button adds a new comment.
     */
    private String edit_comment_id = "";

    /**
     * Built in initUi over allCommentList; responseData fills the list only through this adapter's
     * removeList and addCommentList.
     */
    private CommentListAdapter mCommentListAdapter;
    private ArrayList<CommentList> allCommentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The status bar colour can be set only from Lollipop on; older versions keep the theme's
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText("Comments");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Read before initUi, because initUi's first PostComment already needs the id.
        post_id = getIntent().getStringExtra("post_id");
        initUi();
    }

    private void initUi() {
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        listviewcomment = (ListView) findViewById(R.id.listviewcomment);
        // Uses the same row layout as the blog comment screen.
        mCommentListAdapter = new CommentListAdapter(mContext, R.layout.row_commentlsit, allCommentList);
        listviewcomment.setAdapter(mCommentListAdapter);
        mCommentListAdapter.notifyDataSetChanged();

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a comment made only of spaces counts as empty and is refused with a
                // toast.
                String commentsend = edit_comment.getText().toString().trim();
                if (commentsend.length() > 0) {
                    // An empty id means no edit is pending, so this press adds a new comment.
                    if (edit_comment_id.equalsIgnoreCase("")) {
                        AddComment(commentsend);
                    } else {
                        EditComment(edit_comment_id, commentsend);
                    }
                } else {
                    ToastHelper.showToast(mContext, "Please write your comment");
                }
            }
        });
        // The first load starts once the adapter and the send button are ready.
        PostComment();
    }

    /**
     * Called by CommentListAdapter's edit action: the comment's text goes into the input and the
     * next send saves it instead of adding a new one.
     */
    public void editDatainformation(int position) {
        CommentList mCommentList = mCommentListAdapter.getItemList(position);
        edit_comment_id = mCommentList.getId();
        edit_comment.setText(mCommentList.getComment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the comments of post_id, and the reply goes to responseData. Each call makes a new
     * BusyDialog and replaces the one in mBusyDialog.
     */
    public void PostComment() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", "" + post_id);
        String url = BaseUrl.BASE_URL + "comments";
        // Only the body is passed on, and the result code is not looked at; responseData moves the
        // work onto the UI thread.
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int onResult_Code, String onResult_String) {
                responseData(onResult_String);
            }
        });
    }

    public void responseData(final String mResponseString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.w("response", "are" + mResponseString);
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    // Emptied first, so an error or an empty reply shows no stale comments.
                    mCommentListAdapter.removeList();

                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    // Reply shape: status 200 with empty 0 carries a data array, status 200 with
                    // any other empty value carries data.msg, and any other status carries
                    // message. Unparsable text or a missing key throws and ends as a toast of the
                    // exception message.
                    int status = mJsonObject.getInt("status");
                    if (status == 200) {
                        int empty = mJsonObject.getInt("empty");
                        if (empty == 0) {
                            JSONArray mJsonArray = mJsonObject.getJSONArray("data");
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mObject = mJsonArray.getJSONObject(i);
                                CommentList mCommentList = new CommentList();
                                mCommentList.setId(mObject.getString("id"));
                                mCommentList.setUser_id(mObject.getString("user_id"));
                                mCommentList.setComment(mObject.getString("comment"));
                                // comment_time is stored as the date. Each comment must also carry
                                // a nested user object with name and image, or the loop stops
                                // there and keeps only the earlier comments.
                                mCommentList.setDate(mObject.getString("comment_time"));
                                JSONObject uObject = mObject.getJSONObject("user");
                                mCommentList.setName(uObject.getString("name"));
                                mCommentList.setImage(uObject.getString("image"));
                                mCommentListAdapter.addCommentList(mCommentList);
                            }
                        } else {
                            String msg = mJsonObject.getJSONObject("data").getString("msg");
                            ToastHelper.showToast(mContext, msg);
                        }
                    } else {
                        String msg = mJsonObject.getString("message");
                        ToastHelper.showToast(mContext, msg);
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

    /**
     * Posts a new comment for post_id, and the reply goes to responseAddcomment.
     */
    public void AddComment(String comment) {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", "" + post_id);
        params.put("comment", comment);
        String url = BaseUrl.BASE_URL + "comments/add";
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int onResult_Code, String onResult_String) {
                responseAddcomment(onResult_String);
            }
        });
    }

    public void responseAddcomment(final String mResponseString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    int status = mJsonObject.getInt("status");
                    // success is read before the check, so a reply without it throws even when
                    // status is 200.
                    int success = mJsonObject.getInt("success");
                    if (status == 200 && success == 1) {
                        // The send button reaches this path only when edit_comment_id is already
                        // empty, so only the text needs clearing.
                        edit_comment.setText("");
                        // The feed row that opened this screen shows the new count; both are null
                        // when the screen was opened from a notification.
                        String count_comment = mJsonObject.getJSONObject("data").getString("count_comment");
                        if (Myapplication.row_im_comment != null) {
                            Myapplication.row_im_comment.setText(count_comment);
                        }
                        if (Myapplication.fromhomemPostdatalist != null) {
                            Myapplication.fromhomemPostdatalist.setCount_comment(count_comment);
                        }
                        // The list is fetched again, so the new comment appears as the server
                        // returns it.
                        PostComment();
                    } else {
                        String msg = mJsonObject.getString("message");
                        ToastHelper.showToast(mContext, msg);
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

    /**
     * Sends only comment_id and the new text; the post id is not part of this request. The reply
     * goes to responseEditcomment, which does not touch the feed's comment count.
     */
    public void EditComment(String comment_id, String comment) {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("comment_id", comment_id);
        params.put("comment", comment);
        String url = BaseUrl.BASE_URL + "comments/edit";
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int onResult_Code, String onResult_String) {
                responseEditcomment(onResult_String);
            }
        });
    }

    public void responseEditcomment(final String mResponseString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    int status = mJsonObject.getInt("status");
                    // A reply without success throws and shows the exception message, and the
                    // pending edit stays in place.
                    int success = mJsonObject.getInt("success");
                    if (status == 200 && success == 1) {
                        // Back to adding: the next send is a new comment.
                        edit_comment_id = "";
                        edit_comment.setText("");
                        // Reloads so that the edited text appears as the server returns it.
                        PostComment();
                    } else {
                        // On failure edit_comment_id and the text are kept, so pressing send again
                        // retries the same edit.
                        String msg = mJsonObject.getString("message");
                        ToastHelper.showToast(mContext, msg);
                    }
                } catch (Exception ex) {
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }
}
