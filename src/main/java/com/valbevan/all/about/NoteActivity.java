/*
 * Shows and manages the user's notes by category. Both spinners are filled from one category list
 * loaded from the server. The lower spinner chooses which category's notes are listed, and the top
 * one chooses the category a new note is filed under. Choosing in the lower spinner posts that
 * category's id and rebuilds the list from the reply. Adding or editing a note posts the text
 * field and, on success, reloads the same list. Every reply handler moves to the UI thread. The
 * single busy dialog field is replaced by each add, edit or list request and dismissed by that
 * request's reply handler.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbevan.all.about.adapter.NoteListAdapter;
import com.valbevan.all.about.adapter.SpinnerAdapter;
import com.valbevan.all.about.model.NoteList;
import com.valbevan.all.about.model.Postcategory;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteActivity extends AppCompatActivity {

    private Context mContext;
    private Spinner spinner, spinner_top;
    private EditText edit_comment;
    private ListView listviewcomment;
    private BusyDialog mBusyDialog;

    private NoteListAdapter mNoteListAdapter;
    /**
     * This list is passed to the adapter when it is created. Later changes go through the
     * adapter's removeList and addNoteList, not through this field.
     */
    private ArrayList<NoteList> allNoteList = new ArrayList<>();
    private SpinnerAdapter mSpinnerAdapter, TopmSpinnerAdapter;
    /**
     * The same list instance is given to both spinner adapters. responseDataForCategory clears it
     * and refills it on every category reply.
     */
    private ArrayList<Postcategory> allPostcategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The title goes into the toolbar's own toolbar_title view, and the action bar title is
        // set to empty, so the text does not appear twice.
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText("My Notes");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        initUi();
    }

    private void initUi() {

        edit_comment = (EditText) findViewById(R.id.add_note);
        listviewcomment = (ListView) findViewById(R.id.listviewcomment);
        mNoteListAdapter = new NoteListAdapter(mContext, R.layout.row_commentlsit, allNoteList);
        listviewcomment.setAdapter(mNoteListAdapter);
        mNoteListAdapter.notifyDataSetChanged();

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentsend = edit_comment.getText().toString().trim();
                // The text is checked after trimming, so a note made only of spaces gets the toast
                // and no request is sent.
                if (commentsend.length() > 0) {
                    AddComment(edit_comment.getText().toString().trim());
                } else {
                    ToastHelper.showToast(mContext, "Please write your comment");
                }
            }
        });
        // Categories are requested at start. Until they arrive, neither spinner has items and no
        // notes are listed.
        LoadCategory();

        spinner_top = (Spinner) findViewById(R.id.spinner_top);
        spinner = (Spinner) findViewById(R.id.spinner);

        // The size check stops PostComment from reading a category out of an empty adapter.
        // Android also reports the initial selection once responseDataForCategory sets the
        // adapter, so this listener is what loads the first category's notes.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mSpinnerAdapter != null) {
                    if (mSpinnerAdapter.size() > 0) {

                        PostComment();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void LoadCategory() {
        HashMap<String, String> params = new HashMap<>();
        String url = BaseUrl.BASE_URL + "noteCategoryList";
        // The request has no parameters; its reply fills both spinners.
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int onResult_Code, String onResult_String) {
                responseDataForCategory(onResult_String);
            }
        });
    }

    /**
     * On status 200 with empty 0, each data entry's id and name become a Postcategory. Both
     * spinners then get fresh adapters over the shared list and select position 0. Any other reply
     * shows data.msg, and a parse error shows the exception text.
     */
    public void responseDataForCategory(final String mResponseString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is cleared before parsing, so a failed or empty reply leaves both
                    // spinners' list with no categories.
                    allPostcategories.clear();
                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    int status = mJsonObject.getInt("status");
                    int empty = mJsonObject.getInt("empty");
                    if (status == 200 && empty == 0) {
                        JSONArray mJsonArray = mJsonObject.getJSONArray("data");

                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject mObject = mJsonArray.getJSONObject(i);
                            Postcategory mPostcategory = new Postcategory();
                            mPostcategory.setId(mObject.getString("id"));
                            mPostcategory.setName(mObject.getString("name"));
                            allPostcategories.add(mPostcategory);
                        }
                        mSpinnerAdapter = new SpinnerAdapter(mContext, R.layout.spinner_row, allPostcategories);
                        spinner.setAdapter(mSpinnerAdapter);
                        mSpinnerAdapter.notifyDataSetChanged();
                        spinner.setSelection(0);
                        TopmSpinnerAdapter = new SpinnerAdapter(mContext, R.layout.spinner_row, allPostcategories);
                        spinner_top.setAdapter(TopmSpinnerAdapter);
                        TopmSpinnerAdapter.notifyDataSetChanged();
                        spinner_top.setSelection(0);
                    } else {

                        String msg = mJsonObject.getJSONObject("data").getString("msg");
                        ToastHelper.showToast(mContext, msg);
                    }

                } catch (Exception ex) {
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

    /**
     * The edit action of one's own note: the text in the note field replaces the note's text, and
     * the reply is read as an add's, which reloads the list.
     */
    public void editDatainformation(int position) {
        // The position is looked up in the adapter's current items, so it must match the list as
        // it is shown now.
        NoteList mNoteList = mNoteListAdapter.getItemList(position);
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("note_id", mNoteList.getId());
        // The new text is taken trimmed from the same field used for adding. No emptiness check is
        // made here.
        params.put("note", edit_comment.getText().toString().trim());
        String url = BaseUrl.BASE_URL + "notes/edit";
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int onResult_Code, String onResult_String) {
                responseAddcomment(onResult_String);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the lower spinner's selected category and posts its id as category_id. responseData
     * then replaces the shown list with the reply. This runs on each selection in the lower
     * spinner and after every successful add or edit.
     */
    public void PostComment() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        int index = spinner.getSelectedItemPosition();
        Postcategory mPostcategory = mSpinnerAdapter.getPostcategory(index);

        HashMap<String, String> params = new HashMap<>();
        params.put("category_id", "" + mPostcategory.getId());
        String url = BaseUrl.BASE_URL + "notes";
        Log.w("category_id", mPostcategory.getId());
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
                    // The list is cleared before parsing. Any failure therefore leaves it empty
                    // instead of showing the previous category's notes.
                    mNoteListAdapter.removeList();

                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    int status = mJsonObject.getInt("status");
                    int empty = mJsonObject.getInt("empty");
                    // Example: status 200 with empty 1 clears the list and shows data.msg. Status
                    // 200 with empty 0 adds one row per data entry.
                    if (status == 200 && empty == 0) {
                        JSONArray mJsonArray = mJsonObject.getJSONArray("data");

                        for (int i = 0; i < mJsonArray.length(); i++) {
                            JSONObject mObject = mJsonArray.getJSONObject(i);
                            NoteList mCommentList = new NoteList();
                            mCommentList.setId(mObject.getString("id"));
                            mCommentList.setUser_id(mObject.getString("user_id"));
                            // The server's note becomes the row's comment and note_time becomes
                            // its date. Name and image come from the nested user object, which
                            // every entry must contain.
                            mCommentList.setComment(mObject.getString("note"));
                            mCommentList.setDate(mObject.getString("note_time"));
                            JSONObject uObject = mObject.getJSONObject("user");
                            mCommentList.setName(uObject.getString("name"));
                            mCommentList.setImage(uObject.getString("image"));
                            mNoteListAdapter.addNoteList(mCommentList);
                        }
                    } else {

                        String msg = mJsonObject.getJSONObject("data").getString("msg");
                        ToastHelper.showToast(mContext, msg);
                    }

                } catch (Exception ex) {
                    ToastHelper.showToast(mContext, ex.getMessage());
                }
            }
        });
    }

    public void AddComment(String note) {
        // Reads the top spinner; until categories have loaded there is none to add the note to.
        if (TopmSpinnerAdapter == null || TopmSpinnerAdapter.getCount() == 0) {
            ToastHelper.showToast(mContext, "Please select category");
            return;
        }
        // A note is filed by the top spinner's category name. Listing uses the lower spinner's
        // category id instead.
        int index = spinner_top.getSelectedItemPosition();
        Postcategory mPostcategory = TopmSpinnerAdapter.getPostcategory(index);

        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("note", note);
        params.put("category", mPostcategory.getName());
        Log.w("params", params.toString());
        String url = BaseUrl.BASE_URL + "notes/add";

        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {
            @Override
            public void onRequestComplete(int onResult_Code, String onResult_String) {
                Log.w("response", onResult_String.toString());
                responseAddcomment(onResult_String);
            }
        });
    }

    /**
     * Handles replies to both add and edit. Success needs status 200 and success 1, and then calls
     * PostComment. That reloads the lower spinner's category, which may differ from the top
     * category the note was added under. Any other reply shows the top-level message, and a parse
     * error shows the exception text.
     */
    public void responseAddcomment(final String mResponseString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is dismissed first, so it closes even if the reply cannot be
                    // parsed.
                    if (mBusyDialog != null) {
                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(mResponseString);
                    int status = mJsonObject.getInt("status");
                    int success = mJsonObject.getInt("success");
                    if (status == 200 && success == 1) {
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

}
