/*
 * Shows one user's profile header and a paged list of that user's posts. onCreate reads user_id
 * from the intent and calls initUi, which attaches the adapter and scroll listener and then calls
 * userdetails. The details response first asks for post page 1 and then fills the header. Later
 * pages are requested from the scroll listener when the list bottom is reached, gated by
 * flag_loading and flag_loading_datahave. Each network callback moves to the UI thread with
 * runOnUiThread before touching views or the busy dialog.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.valbevan.all.about.adapter.UserpostdatalistAdapter;
import com.valbevan.all.about.model.Postdatalist;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.NetInfo;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity

{
    private BusyDialog mBusyDialog;
    private Context mContext;
    private TextView mTitle;
    private CircularImageView profile_avail;
    private TextView name_user,user_bio;

    /**
     * Taken from the intent extra "user_id" and sent with both the details request and every page
     * request.
     */
    private String user_id="";
    private UserpostdatalistAdapter mUserpostdatalistAdapter;
    /**
     * Backing store handed to the adapter, emptied in initUi before the adapter is built; new
     * posts are appended through the adapter.
     */
    private Vector<Postdatalist> allPostdatalist = new Vector<Postdatalist>();
    private ListView listviewpost;
    /**
     * True while a request is in flight, so repeated onScroll calls can't fire a second request
     * for the same page; it is set by both request methods and cleared only in responseData.
     */
    private boolean flag_loading = false;
    /**
     * True after the last page response held posts; once the server reports an empty page it turns
     * false and scroll paging stops.
     */
    private boolean flag_loading_datahave = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userprofile);
        // setStatusBarColor exists only from API 21, so devices below that keep their default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw an opaque, coloured status bar.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText("Profile");

        mContext=this;
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The visible title is the custom mTitle view, so the action bar's own title is blanked to
        // keep it from showing twice.
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // This must be set before initUi, because initUi ends by sending the details request with
        // this id.
        user_id=getIntent().getStringExtra("user_id");
        initUi();
    }

    private void initUi() {
        allPostdatalist.removeAllElements();

        profile_avail=(CircularImageView)findViewById(R.id.profile_avail);
        name_user=(TextView)findViewById(R.id.name_user);
        user_bio=(TextView)findViewById(R.id.user_bio);





        listviewpost = (ListView) findViewById(R.id.listviewpost);
        mUserpostdatalistAdapter= new UserpostdatalistAdapter(mContext, R.layout.row_audiolist,allPostdatalist);
        listviewpost.setAdapter(mUserpostdatalistAdapter);

        listviewpost.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // onScroll fires on every scroll step; this test is true only when the last
                // visible row is the last item.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    //It has reached to the end
                    if (totalItemCount != 0)
                        if (totalItemCount >= 10) {


                            if (NetInfo.isOnline(mContext)) {
                                if (!flag_loading) {
                                    if (flag_loading_datahave) {

                                        // A full last page leaves a remainder of 0. For example,
                                        // 20 items gives 20 % 10 = 0, so page 20 / 10 + 1 = 3 is
                                        // requested. With 25 items the remainder is 5, meaning the
                                        // last page was partial, and nothing is requested.
                                        int loadmorecount = mUserpostdatalistAdapter.getCount() % 10;
                                        if (loadmorecount == 0) {

                                            int pagefrom = mUserpostdatalistAdapter.getCount() / 10;
                                            int page = pagefrom + 1;
                                            loadPaostData(page);
                                        }

                                    }

                                }
                            }
                        }
                }
            }
        });

        // Starts the chain: the details response triggers page 1, and scrolling triggers the later
        // pages.
        userdetails(user_id);

    }


    /**
     * Marks loading so the scroll listener can't start a page request meanwhile, shows a busy
     * dialog, and posts user_id to the "userdetails" endpoint. The raw response goes to
     * responseDataForDetails whatever the result code.
     */
    public void userdetails(String user_id){
        flag_loading=true;
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);

        String url = BaseUrl.BASE_URL+"userdetails";

        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {

            @Override
            public void onRequestComplete(int resultCode, String response) {
                responseDataForDetails(response);
            }
        });
    }



    public void responseDataForDetails(final String response)
    {
        // Runs on the main thread so the dialog, toast and view calls are safe whichever thread
        // the callback arrives on.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    if (mBusyDialog != null) {

                        mBusyDialog.dismis();
                    }
                    // The first page is requested before the details JSON is parsed, so the posts
                    // still load if that parse throws. The old dialog is dismissed first, because
                    // loadPaostData replaces mBusyDialog with a new one.
                    loadPaostData(1);

                    JSONObject mJsonObject = new JSONObject(response);

                    // A status of 200 carries the profile under "data"; any other status carries
                    // its error text at data.msg, which is shown as a toast.
                    if (mJsonObject.getInt("status") == 200) {
                        JSONObject mdata=mJsonObject.getJSONObject("data");


                       showInformation(mdata);




                    } else
                    {
                        String error=mJsonObject.getJSONObject("data").getString("msg");
                        ToastHelper.showToast(mContext, error);
                    }

                } catch (Exception ex)
                {

                    // Any parse failure, such as a missing key or a non-JSON body, only shows the
                    // exception message.
                    ToastHelper.showToast(mContext, ex.getMessage());
                }


            }
        });
    }






    /**
     * Every key is read before any view is set, so a single missing key throws into the empty
     * catch and leaves the whole header unchanged.
     */
    public void showInformation(JSONObject mdata){

        try {
            
            String name=mdata.getString("name");
            String  email=mdata.getString("email");
            String username=mdata.getString("username");
            String weight_goals=mdata.getString("weight_goals");
            String bio=mdata.getString("bio");
            String image=mdata.getString("image");

            // With an empty image URL no load starts, and the image the layout already shows stays
            // in place.
            if(!image.equalsIgnoreCase("")){

                Picasso.with(mContext).load(image).placeholder(R.drawable.user_avater).into(profile_avail);
            }

            // The name goes both to the toolbar title, replacing "Profile", and to the header
            // text.
            mTitle.setText(name);
            name_user.setText(name);
            user_bio.setText(bio);



        }catch (Exception e){


        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a busy dialog and posts the 1-based page number and user_id to the "userposts"
     * endpoint; the response goes to responseData.
     */
    public void loadPaostData(int page) {
        flag_loading = true;
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
       params.put("user_id", ""+user_id);
        String url = BaseUrl.BASE_URL+"userposts";
        APIHandler.Instance(mContext).POST(url, params, new APIHandler.RequestComplete() {

            @Override
            public void onRequestComplete(int resultCode, String response) {
                Log.w("response",response.toString());
                responseData(response);
            }
        });
    }





    /**
     * Clears the loading flag, then parses one page. A status of 200 with empty == 0 appends each
     * post to the adapter and keeps paging on, while a nonzero empty turns paging off.
     */
    public void responseData(final String response)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {

                    // This is cleared before parsing, so a failed parse still lets a later scroll
                    // retry the request.
                    flag_loading = false;
                    if (mBusyDialog != null) {

                        mBusyDialog.dismis();
                    }
                    JSONObject mJsonObject = new JSONObject(response);
                    if (mJsonObject.getInt("status") == 200) {
                        int empty = mJsonObject.getInt("empty");
                        if (empty == 0) {
                            flag_loading_datahave = true;
                            JSONArray data = mJsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject mObject = data.getJSONObject(i);
                                // Each post is copied field by field. A missing key throws and
                                // stops the rest of this page, but posts already added to the
                                // adapter stay.
                                Postdatalist mPostdatalist = new Postdatalist();
                                mPostdatalist.setId(mObject.getString("id"));
                                mPostdatalist.setUser_id(mObject.getString("user_id"));
                                mPostdatalist.setPost(mObject.getString("post"));
                                mPostdatalist.setImage(mObject.getString("image"));
                                mPostdatalist.setCount_like(mObject.getString("count_like"));
                                mPostdatalist.setCount_comment(mObject.getString("count_comment"));
                                mPostdatalist.setIs_private(mObject.getString("is_private"));
                                mPostdatalist.setIs_deleted(mObject.getString("is_deleted"));
                                mPostdatalist.setCreated_at(mObject.getString("created_at"));
                                mPostdatalist.setUpdated_at(mObject.getString("updated_at"));
                                mPostdatalist.setUser_name(mObject.getString("user_name"));
                                mPostdatalist.setIs_image(mObject.getString("is_image"));
                                mPostdatalist.setPost_time(mObject.getString("post_time"));
                                mPostdatalist.setUser_image(mObject.getString("user_image"));
                                mPostdatalist.setIs_liked_by_this_user(mObject.getString("is_liked_by_this_user"));
                                mUserpostdatalistAdapter.addPostdatalist(mPostdatalist);
                            }
                        } else {


                            flag_loading_datahave = false;
                        }
                    }else {

                        // Unlike the details response, errors here are read from the top-level
                        // "message" key.
                        String error=mJsonObject.getString("message");
                        ToastHelper.showToast(mContext, error);

                    }


                } catch (Exception ex)
                {

                    ToastHelper.showToast(mContext, ex.getMessage());
                }


            }
        });
    }

}
