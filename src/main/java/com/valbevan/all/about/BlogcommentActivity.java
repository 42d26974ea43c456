/*
 * Loads, adds and edits the comments of one blog post against the server. onCreate reads the blog
 * id from Myapplication.mBlogList, and initUi binds the adapter to allBlogcomments, wires the send
 * button and starts the first load through PostComment. Each request shows a new BusyDialog kept
 * in mBusyDialog, and each reply comes back through an APIHandler callback that is handed to the
 * UI thread, where the dialog is dismissed and the JSON is parsed. The send button chooses between
 * add and edit by edit_comment_id, which editDatainformation sets and a successful
 * responseAddcomment clears before reloading the whole list.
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
import com.valbevan.all.about.adapter.BlogcommentListAdapter;
import com.valbevan.all.about.model.Blogcomments;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of the blog in Myapplication.mBlogList: the list, a new comment, and the edit of
 * one's own comment through the same input.
 */
public class BlogcommentActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for the adapter, the dialogs, the toasts and the
     * APIHandler instance.
     */
    private Context mContext;
    private EditText edit_comment;
    private ListView listviewcomment;
    private BusyDialog mBusyDialog;
    /**
     * Stays empty until onCreate reads it; both the list request and the add request send it as
     * the blog_id parameter.
     */
    private String blog_id = "";
    /**
     * The id of the comment being edited; empty while the send button adds a new comment.
     */
    private String edit_comment_id = "";

    /**
     * Built in initUi over allBlogcomments; responseData fills the list only through this
     * adapter's removeList and addCommentList.
     */
    private BlogcommentListAdapter mBlogcommentListAdapter;
    private ArrayList<Blogcomments> allBlogcomments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blogcomment);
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
        // The built-in title is blanked because the text goes into the toolbar's own toolbar_title
        // view.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The selected blog is handed over through the static field, set by BlogListAdapter.
        blog_id = Myapplication.mBlogList.getId();
        initUi();
    }

    private void initUi() {
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        listviewcomment = (ListView) findViewById(R.id.listviewcomment);
        // The adapter must exist before PostComment runs, because responseData writes into it.
        mBlogcommentListAdapter = new BlogcommentListAdapter(mContext, R.layout.row_commentlsit, allBlogcomments);
        listviewcomment.setAdapter(mBlogcommentListAdapter);
        mBlogcommentListAdapter.notifyDataSetChanged();

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a comment made only of spaces counts as empty and is refused with a
                // toast.
                String commentsend = edit_comment.getText().toString().trim();
                if (commentsend.length() > 0) {
                    // equalsIgnoreCase against an empty string is true only for an empty id, so no
                    // pending edit means a new comment is added.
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
     * Called by BlogcommentListAdapter's edit action: the comment's text goes into the input and
     * the next send saves it instead of adding a new one.
     */
    public void editDatainformation(int position) {
        Blogcomments mBlogcomments = mBlogcommentListAdapter.getItemList(position);
        edit_comment_id = mBlogcomments.getId();
        edit_comment.setText(mBlogcomments.getComment());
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
     * Requests the comments of blog_id, and the reply goes to responseData. Each call makes a new
     * BusyDialog and replaces the one in mBusyDialog.
     */
    public void PostComment() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("blog_id", "" + blog_id);
        String url = BaseUrl.BASE_URL + "blogComments";
        // The callback passes only the body to responseData, which moves the work onto the UI
        // thread with runOnUiThread; the result code is not looked at.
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
                    mBlogcommentListAdapter.removeList();

                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    // Reply shape: status 200 with empty 0 carries a data array of comments,
                    // status 200 with any other empty value carries data.msg, and any other status
                    // carries message. Unparsable text or a missing key throws and ends as a toast
                    // of the exception message.
                    int status = mJsonObject.getInt("status");
                    if (status == 200) {
                        int empty = mJsonObject.getInt("empty");
                        if (empty == 0) {
                            JSONArray mJsonArray = mJsonObject.getJSONArray("data");
                            // Each element becomes one Blogcomments, in reply order. getString
                            // throws on a missing field, which stops the loop and leaves the
                            // comments read so far in the list.
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mObject = mJsonArray.getJSONObject(i);
                                Blogcomments mBlogcomments = new Blogcomments();
                                mBlogcomments.setId(mObject.getString("id"));
                                mBlogcomments.setUser_id(mObject.getString("user_id"));
                                mBlogcomments.setComment(mObject.getString("comment"));
                                mBlogcomments.setCreated_at(mObject.getString("created_at"));
                                mBlogcomments.setUser_name(mObject.getString("user_name"));
                                mBlogcommentListAdapter.addCommentList(mBlogcomments);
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
                    // Covers JSON errors from every branch above. The dialog was already dismissed
                    // before parsing began.
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

    /**
     * Posts a new comment for blog_id. As with EditComment, the reply goes to responseAddcomment.
     */
    public void AddComment(String comment) {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("blog_id", "" + blog_id);
        params.put("comment", comment);
        String url = BaseUrl.BASE_URL + "addBlogComment";
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int onResult_Code, String onResult_String) {
                responseAddcomment(onResult_String);
            }
        });
    }

    /**
     * Only the comment id and the new text are sent; blog_id is not part of this request.
     */
    public void EditComment(String blog_comment_id, String comment) {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("blog_comment_id", blog_comment_id);
        params.put("comment", comment);
        String url = BaseUrl.BASE_URL + "editBlogComment";
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int onResult_Code, String onResult_String) {
                responseAddcomment(onResult_String);
            }
        });
    }

    /**
     * Both the add and the edit reply land here; on success the input goes back to adding and the
     * list reloads.
     */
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
                    // success is read before the check, so a reply without it throws and shows the
                    // exception message even when status is 200.
                    int success = mJsonObject.getInt("success");
                    if (status == 200 && success == 1) {
                        edit_comment_id = "";
                        edit_comment.setText("");
                        // The list is fetched again rather than patched, so an added or edited
                        // comment appears as the server returns it.
                        PostComment();
                    } else {
                        // On failure edit_comment_id and the input are kept, so pressing send
                        // again retries the same add or edit.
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
