/*
 * Shows the posts of one chosen category in a paged list with pull-to-refresh. Setting up the view
 * requests the category list, and the reply fills the spinner. Choosing a category clears the list
 * and requests page 1 of that category's posts. Scrolling to the end asks for the next page only
 * while no request is pending and the last page came back full. Each posts reply clears the
 * pending flag, dismisses the busy dialog and appends rows. Returning with RESULT_OK under request
 * code 11111 reloads the categories.
 */
package com.valbevan.all.about.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.valbevan.all.about.EditpostActivity;
import com.valbevan.all.about.HomeActivity;
import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.PostActivity;
import com.valbevan.all.about.R;
import com.valbevan.all.about.adapter.AdapterCallback;
import com.valbevan.all.about.adapter.PostdatalistAdapter;
import com.valbevan.all.about.adapter.SpinnerAdapter;
import com.valbevan.all.about.model.Postcategory;
import com.valbevan.all.about.model.Postdatalist;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.NetInfo;
import com.valbevan.all.about.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussionFragment  extends Fragment
{

	/**
	 * Rows for the list view, handed to the adapter when it is built.
	 */
	private Vector<Postdatalist> allPostdatalist = new Vector<Postdatalist>();
	private PostdatalistAdapter mPostdatalistAdapter;
	/**
	 * True from the moment a page request is sent until responseData handles its reply, so the
	 * scroll listener cannot send overlapping requests.
	 */
	private boolean flag_loading = false;
	/**
	 * True only after a reply with empty 0 and exactly 10 posts, meaning another page may exist;
	 * any other reply sets it false and stops paging.
	 */
	private boolean flag_loading_datahave = false;
	private ListView listviewpost;
	private SwipeRefreshLayout activity_main_swipe_refresh_layout;
	private BusyDialog mBusyDialog;
	/**
	 * Category list the spinner adapter is built over; it is cleared and refilled on each category
	 * reply.
	 */
	private ArrayList<Postcategory> allPostcategories = new  ArrayList<Postcategory>();
	private Spinner spinner;
	private SpinnerAdapter mSpinnerAdapter;
	Intent mIntent;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
        View mView =  inflater.inflate(R.layout.fragmentdiscusstion, container, false);
        // The cast throws ClassCastException if the hosting activity is not a HomeActivity.
        HomeActivity activity = (HomeActivity) getActivity();

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        initUi(mView);
		return mView;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.dashboard, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = false;
		// The search action opens PostActivity with type 0 under request code 11111, the code
		// onActivityResult checks before reloading.
		if (item.getItemId() == R.id.action_search)
		{
			mIntent = new Intent(getActivity(), PostActivity.class);
			mIntent.putExtra("type", 0);
			startActivityForResult(mIntent, 11111);
			getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			flag = true;
		}
		else
		{
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	private void initUi( View mView)
	{
	    spinner =  (Spinner) mView.findViewById(R.id.spinner);
		listviewpost  =  (ListView) mView.findViewById(R.id.listviewpost);
		// The adapter receives mAdapterCallback, which it calls with a row position to open that
		// post for editing.
		mPostdatalistAdapter  = new PostdatalistAdapter(getActivity(), R.layout.row_audiolist, allPostdatalist , mAdapterCallback);
		listviewpost.setAdapter(mPostdatalistAdapter);

		activity_main_swipe_refresh_layout = (SwipeRefreshLayout) mView.findViewById(R.id.activity_main_swipe_refresh_layout);
		activity_main_swipe_refresh_layout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Without categories (their request failed or has not returned) there is no
				// category to load posts for, so the categories are requested instead.
				if (mSpinnerAdapter == null || mSpinnerAdapter.size() == 0)
				{
					// The category path never reaches loadPaostData, which would otherwise stop
					// the refresh indicator, so it is stopped here.
					activity_main_swipe_refresh_layout.setRefreshing(false);
					LoadCategory();
					return;
				}
				// A refresh drops all rows and restarts at page 1, with flag_loading set before
				// the request so scrolling cannot add a second request.
				mPostdatalistAdapter.clearAdapter();
				flag_loading = true;
				mBusyDialog = new BusyDialog(getActivity(), false, "");
				mBusyDialog.show();
				loadPaostData(1);
			}
		});

		// loads the next page of 10 posts once the end of the list is reached
		listviewpost.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Pages are 10 posts, so a full list holds a multiple of 10 rows. With the last
				// row visible and 20 rows loaded, page 20/10+1 = 3 is requested. With 25 rows the
				// last page was short and nothing is requested. Fewer than 10 rows means page 1
				// was already short.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0)
				{
					if (totalItemCount >= 10)
					{
						if (NetInfo.isOnline(getActivity()))
						{
							if (!flag_loading)
							{
								if (flag_loading_datahave)
								{
									if (mPostdatalistAdapter.getCount() % 10 == 0)
									{
										int page = (mPostdatalistAdapter.getCount() / 10) + 1;
										flag_loading = true;
										mBusyDialog = new BusyDialog(getActivity(), false, "");
										mBusyDialog.show();
										loadPaostData(page);
									}
								}
							}
						}

					}
				}
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Skips loading while the category list is empty, since loadPaostData reads the
				// selected category from the adapter.
				if( mSpinnerAdapter.size()>0) {
					mPostdatalistAdapter.clearAdapter();
					flag_loading = true;
					mBusyDialog = new BusyDialog(getActivity(), false, "");
					mBusyDialog.show();
					loadPaostData(1);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// Only categories are requested here; posts are first loaded once a category is selected.
		LoadCategory();



	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.w("requestCode", "as" + requestCode);
		Log.w("resultCode", "as" + resultCode);
		// PostActivity and EditpostActivity both use request code 11111, so an OK result from
		// either reloads the categories.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 11111)
			{
				LoadCategory();
			}
		}
	}

	/**
	 * Sends an empty parameter map to the categoryList endpoint; the reply is passed on whatever
	 * its code.
	 */
	public void LoadCategory(){
		HashMap<String, String> params = new HashMap<String, String>();
		String url = BaseUrl.BASE_URL + "categoryList";
		APIHandler.Instance(getActivity())
				.POST(url, params, new APIHandler.RequestComplete()
				{

					@Override
					public void onRequestComplete(int code, String response)
					{
						responseDataForCategory(response);
					}

				});
	}


	public void responseDataForCategory(final String response)
	{
		// The network callback may not be on the UI thread; views and adapters are touched only on
		// it. A reply that arrives after the fragment has left its activity is dropped.
		final Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Cleared before parsing, so a reply that fails to parse leaves this list
					// empty.
					allPostcategories.clear();
					JSONObject mJsonObject = new JSONObject(response);
					int status = mJsonObject.getInt("status");
					// empty is 0 when data is available
					int empty =  mJsonObject.getInt("empty");
					// Both a status of 200 and empty of 0 are needed; otherwise an error object
					// with a msg field is expected under data.
					if(status == 200 && empty == 0 )
					{
						JSONArray data = mJsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++)
						{
							JSONObject mObject = data.getJSONObject(i);
							Postcategory mPostcategory = new Postcategory();
							mPostcategory.setId(mObject.getString("id"));
							mPostcategory.setName(mObject.getString("name"));
							allPostcategories.add(mPostcategory);
						}

						// A new adapter is built on each successful reply, and the first category
						// is selected.
						mSpinnerAdapter =new SpinnerAdapter(activity, R.layout.spinner_row,
								allPostcategories);
						spinner.setAdapter(mSpinnerAdapter);
						mSpinnerAdapter.notifyDataSetChanged();
						spinner.setSelection(0);

					}
					else
					{
                        JSONObject data  = mJsonObject.getJSONObject("data");
                        String errormsg = data.getString("msg");
                        ToastHelper.showToast(activity, errormsg);
					}
				}
				catch (Exception ex)
				{
				    // A missing key or malformed JSON ends up here, and the exception message is
				    // shown as a toast.
				    ToastHelper.showToast(activity, ex.getMessage());

				}

			}
		});
	}

	public void loadPaostData(int page) {

		// Stops the pull-to-refresh indicator, since the busy dialog shows progress instead.
		if(activity_main_swipe_refresh_layout.isRefreshing())
		{
			activity_main_swipe_refresh_layout.setRefreshing(false);
		}

		// The category sent is whichever spinner row is selected. For example, page 3 with a
		// category id of 5 sends page=3 and category_id=5 to the posts endpoint.
		int  selectionPosition = spinner.getSelectedItemPosition();
		Postcategory mPostcategory = mSpinnerAdapter.getPostcategory(selectionPosition);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("category_id", "" + mPostcategory.getId());

		String url = BaseUrl.BASE_URL + "posts";
		APIHandler.Instance(getActivity())
				.POST(url, params, new APIHandler.RequestComplete()
				{

					@Override
					public void onRequestComplete(int code, String response)
					{
						// Logs the raw reply; the response is dereferenced here, before
						// responseData checks the activity.
						Log.w("response", response.toString());
						responseData(response);
					}

				});
	}

	public void responseData(final String response)
	{
		// Runs on the UI thread because it changes the adapter, the dialog and the loading flags.
		// A reply that arrives after the fragment has left its activity is dropped.
		final Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The flag is cleared and the dialog dismissed before parsing, so a failing
					// reply still lets scrolling request again.
					flag_loading = false;
					if (mBusyDialog != null)
					{
						mBusyDialog.dismis();
					}

					JSONObject mJsonObject = new JSONObject(response);
					int status = mJsonObject.getInt("status");
					if (status == 200)
					{
						int empty =  mJsonObject.getInt("empty");
						if(empty == 0) {
							flag_loading_datahave = true;
							JSONArray data = mJsonObject.getJSONArray("data");
							// a short page means there is nothing more to load
							if (data.length() != 10) {
								flag_loading_datahave = false;
							}
							for (int i = 0; i < data.length(); i++) {
								JSONObject mObject = data.getJSONObject(i);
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
								// Rows are appended through the adapter, so pages accumulate until
								// a refresh or category change clears them.
								mPostdatalistAdapter.addPostdatalist(mPostdatalist);



							}
						} else
						{
							flag_loading_datahave = false;
						}

					}
					else
					{
						// Post errors are read from a top-level message field, unlike category
						// errors, which are read from data.msg.
						String error = mJsonObject.getString("message");
						ToastHelper.showToast(activity, error);
					}
				}
				catch (Exception ex)
				{

					ToastHelper.showToast(activity, ex.getMessage());

				}

			}
		});
	}

	/**
	 * On a row callback, the tapped post is stored in the static Myapplication.mPostdatalist.
	 * EditpostActivity is then opened with type 1 under request code 11111, so an OK result
	 * reloads the categories. The type argument is ignored.
	 */
	public AdapterCallback mAdapterCallback = new AdapterCallback() {
		@Override
		public void onMethodCallback(int position, int type) {

			Postdatalist showAvailablelist = mPostdatalistAdapter.getPostdatalist(position);
			Myapplication.mPostdatalist   =  showAvailablelist;

			Intent mIntent = new Intent(getActivity(), EditpostActivity.class);
			mIntent.putExtra("type", 1);
			startActivityForResult(mIntent, 11111);
			getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		}
	};




}
