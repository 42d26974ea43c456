/*
 * Binds feed posts (Postdatalist) to list rows and picks one of two layouts, depending on whether
 * the post's user id matches the stored current user. The adapter keeps its own Vector of posts,
 * and getView reads from it. Most click listeners find their post by the position saved in the
 * clicked view's tag. Like taps and confirmed deletes POST to the server through APIHandler behind
 * a shared BusyDialog, and the replies are parsed on the UI thread of the hosting HomeActivity,
 * which then updates or removes the item and refreshes the list. Edit taps go to the
 * AdapterCallback, and comment, profile and share taps start activities.
 */
package com.valbevan.all.about.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbevan.all.about.CommentActivity;
import com.valbevan.all.about.HomeActivity;
import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.R;
import com.valbevan.all.about.UserProfileActivity;
import com.valbevan.all.about.customview.SwipeListLayout;
import com.valbevan.all.about.model.Postdatalist;
import com.valbevan.all.about.utils.APIHandler;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.PersistentUser;
import com.valbevan.all.about.utils.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class PostdatalistAdapter extends ArrayAdapter<Postdatalist> {
	/**
	 * Backing list for every count, lookup and edit in this adapter; the Vector passed to super is
	 * not the one read here.
	 */
	private Vector<Postdatalist> mAvailablelist;
	private LayoutInflater mInflater;
	/**
	 * Reassigned on each getView call, so it holds only the most recently bound row's views.
	 */
	private ViewHolder holder;
	private Context context;
	private AdapterCallback callback;
	/**
	 * One dialog shared by like and delete requests; each new request replaces the reference
	 * before the old reply arrives.
	 */
	private BusyDialog mBusyDialog;

	public PostdatalistAdapter(Context con, int textViewResourceId, Vector<Postdatalist> availablelist, AdapterCallback callback) {
		super(con, textViewResourceId, availablelist);
		context = con;
		// A new Vector is filled with the caller's elements, so later adds and removals change
		// only this adapter's list. The element objects themselves are shared with the caller.
		this.mAvailablelist = new Vector<Postdatalist>();
		this.mAvailablelist.addAll(availablelist);
		mInflater = LayoutInflater.from(context);
		this.callback = callback;
	}

	/**
	 * Counts the adapter's own Vector so the row count follows addPostdatalist, clearAdapter and
	 * removals after a delete.
	 */
	public int getCount() {
		return mAvailablelist.size();
	}

	/**
	 * Appends at the end and redraws, so the new post shows as the last row.
	 */
	public void addPostdatalist(Postdatalist item) {
		mAvailablelist.add(item);
		notifyDataSetChanged();
	}

	public Postdatalist getPostdatalist(int position) {
		// Vector.get throws ArrayIndexOutOfBoundsException for a position outside 0..size-1.
		return mAvailablelist.get(position);
	}

	public void clearAdapter() {
		// Empties the list and redraws, leaving zero rows until posts are added again.
		mAvailablelist.removeAllElements();
		notifyDataSetChanged();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views are inflated and looked up only for a fresh row. A recycled row reuses the holder
		// stored in its tag, which saves repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.row_availablelist, null);
			holder.layout_other_user = (LinearLayout) convertView.findViewById(R.id.layout_other_user);
			holder.layout_my = (LinearLayout) convertView.findViewById(R.id.layout_my);

			holder.list_tv_delete = (LinearLayout) convertView.findViewById(R.id.list_tv_delete);
			holder.tv_delete = (LinearLayout) convertView.findViewById(R.id.tv_delete);
			holder.sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
			holder.tv_edit = (LinearLayout) convertView.findViewById(R.id.tv_edit);
			holder.profile_avail = (ImageView) convertView.findViewById(R.id.profile_avail);

			holder.layout_details = (LinearLayout) convertView.findViewById(R.id.layout_details);

			holder.list_username = (TextView) convertView.findViewById(R.id.list_username);
			holder.wallpost_text = (TextView) convertView.findViewById(R.id.wallpost_text);
			holder.total_like = (TextView) convertView.findViewById(R.id.total_like);

			holder.total_comment = (TextView) convertView.findViewById(R.id.total_comment);
			holder.tb_like = (TableRow) convertView.findViewById(R.id.tb_like);
			holder.tb_location = (LinearLayout) convertView.findViewById(R.id.tb_location);
			holder.timeago = (TextView) convertView.findViewById(R.id.timeago);

			holder.wallpostimage = (ImageView) convertView.findViewById(R.id.wallpostimage);
			holder.im_comment = (ImageView) convertView.findViewById(R.id.im_comment);
			holder.im_like = (ImageView) convertView.findViewById(R.id.im_like);
			holder.rel_profile = (RelativeLayout) convertView.findViewById(R.id.rel_profile);
			holder.layout_wallpostimage = (LinearLayout) convertView.findViewById(R.id.layout_wallpostimage);
			holder.row_im_comment = (TableRow) convertView.findViewById(R.id.row_im_comment);

			///////////////////////////////////////DEMO

			holder.profile_avail_demo = (ImageView) convertView.findViewById(R.id.profile_avail_demo);
			// These _demo views belong to the layout shown for other users' posts; the un-suffixed
			// views above fill the current user's own-post layout.
			holder.layout_details_demo = (LinearLayout) convertView.findViewById(R.id.layout_details_demo);

			holder.list_username_demo = (TextView) convertView.findViewById(R.id.list_username_demo);
			holder.wallpost_text_demo = (TextView) convertView.findViewById(R.id.wallpost_text_demo);
			holder.total_like_demo = (TextView) convertView.findViewById(R.id.total_like_demo);

			holder.total_comment_demo = (TextView) convertView.findViewById(R.id.total_comment_demo);
			holder.tb_like_demo = (TableRow) convertView.findViewById(R.id.tb_like_demo);
			holder.tb_location_demo = (LinearLayout) convertView.findViewById(R.id.tb_location_demo);
			holder.timeago_demo = (TextView) convertView.findViewById(R.id.timeago_demo);

			holder.wallpostimage_demo = (ImageView) convertView.findViewById(R.id.wallpostimage_demo);
			holder.im_comment_demo = (ImageView) convertView.findViewById(R.id.im_comment_demo);
			holder.im_like_demo = (ImageView) convertView.findViewById(R.id.im_like_demo);
			holder.rel_profile_demo = (RelativeLayout) convertView.findViewById(R.id.rel_profile_demo);
			holder.layout_wallpostimage_demo = (LinearLayout) convertView.findViewById(R.id.layout_wallpostimage_demo);
			holder.row_im_comment_demo = (TableRow) convertView.findViewById(R.id.row_im_comment_demo);

			// Storing the holder in the tag lets the else branch below recover it when the row
			// view is recycled.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// holder is shared by all rows; keep this row's views for the click listeners
		final ViewHolder rowHolder = holder;
		final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);

		// The user id must be non-null. A match shows the own-post layout, the only one given
		// delete and edit listeners.
		if( showAvailablelist.getUser_id().equalsIgnoreCase(PersistentUser.getUserID(context)))
		{
			holder.layout_other_user.setVisibility(View.GONE);
			holder.layout_my.setVisibility(View.VISIBLE);

			holder.list_username.setText(showAvailablelist.getUser_name());

			holder.timeago.setText(changeDateformate(showAvailablelist.getPost_time()));
			// Only the exact value "1" (any case) shows the image. Any other value hides the
			// container, which also clears an image left visible by a recycled row.
			if( showAvailablelist.getIs_image().equalsIgnoreCase("1") )
			{
				holder.layout_wallpostimage.setVisibility(View.VISIBLE);
				Picasso.with(context).load(showAvailablelist.getImage()).into(holder.wallpostimage);
			}
			else
			{
				holder.layout_wallpostimage.setVisibility(View.GONE);
			}

			// An empty user image URL falls back to the bundled default drawable. Otherwise
			// Picasso loads the URL and shows the avatar placeholder while it loads.
			if( !showAvailablelist.getUser_image().equalsIgnoreCase(""))
			{
				Picasso.with(context).load(showAvailablelist.getUser_image()).placeholder(R.drawable.user_avater).into(holder.profile_avail);
			}
			else {
				holder.profile_avail.setImageResource(R.drawable.prifile);
			}

			holder.wallpost_text.setText(showAvailablelist.getPost());
			holder.total_like.setText(showAvailablelist.getCount_like());
			holder.total_comment.setText(showAvailablelist.getCount_comment());

			// The position is stored as a string tag and parsed back on click. Tag and listener
			// are reset on every bind, so a recycled view always reports its current position.
			holder.tb_like.setTag("" + position);
			holder.tb_like.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					likeUnlike(position);
				}
			});
			holder.tb_location.setTag("" + position);
			holder.tb_location.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					likeUnlike(position);
				}
			});

			holder.row_im_comment.setTag("" + position);
			holder.row_im_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// This reads getView's captured position parameter, because the local position
					// declared below is not yet in scope here. For this bind it equals the tag
					// value parsed below.
					final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
					// The comment-count TextView and the post are kept in static fields on
					// Myapplication before CommentActivity starts. rowHolder is used because the
					// holder field may point at another row by click time.
					Myapplication.row_im_comment = rowHolder.total_comment;
					Myapplication.fromhomemPostdatalist = showAvailablelist;
					int position = Integer.parseInt(v.getTag().toString());

					// The context must be an Activity for the casts below that start the activity
					// and set its transition.
					Intent mIntent = new Intent(context, CommentActivity.class);
					mIntent.putExtra("position", position);
					mIntent.putExtra("post_id", showAvailablelist.getId());
					((Activity) context).startActivity(mIntent);
					((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});

			// This second listener on tb_location replaces the like listener set just above, since
			// a view holds one OnClickListener. A tap here therefore shares the post text.
			holder.tb_location.setTag("" + position);
			holder.tb_location.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					// Concatenating with "" turns a null post body into the text "null" rather
					// than passing null.
					sendIntent.putExtra(Intent.EXTRA_TEXT, ""+showAvailablelist.getPost());
					sendIntent.setType("text/plain");

					context.startActivity(sendIntent);
				}
			});

			holder.rel_profile.setTag("" + position);
			holder.rel_profile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
					Intent mIntent = new Intent(context, UserProfileActivity.class);
					// The profile screen receives only the post author's user id.
					mIntent.putExtra("user_id", showAvailablelist.getUser_id());
					((Activity) context).startActivity(mIntent);
					((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});

			holder.tv_delete.setTag("" + position);
			holder.tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					// Deletion always goes through the confirmation dialog first; nothing is sent
					// until Yes is pressed.
					alertDialog(position);
				}
			});

			holder.tv_edit.setTag("" + position);
			holder.tv_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					// Editing is left to the host through the callback, which gets the row
					// position and the fixed value 0.
					callback.onMethodCallback(position, 0);
				}
			});
		}
		else
		{
			// For another user's post, only like, share, comment and profile listeners are set on
			// the _demo views. The own-post delete and edit views sit in the hidden layout.
			holder.layout_other_user.setVisibility(View.VISIBLE);
			holder.layout_my.setVisibility(View.GONE);


			holder.list_username_demo.setText(showAvailablelist.getUser_name());

			holder.timeago_demo.setText(changeDateformate(showAvailablelist.getPost_time()));
			if( showAvailablelist.getIs_image().equalsIgnoreCase("1") )
			{
				holder.layout_wallpostimage_demo.setVisibility(View.VISIBLE);
				Picasso.with(context).load(showAvailablelist.getImage()).into(holder.wallpostimage_demo);
			}
			else
			{
				holder.layout_wallpostimage_demo.setVisibility(View.GONE);
			}

			if( !showAvailablelist.getUser_image().equalsIgnoreCase(""))
			{
				Picasso.with(context).load(showAvailablelist.getUser_image()).placeholder(R.drawable.user_avater).into(holder.profile_avail_demo);
			}
			else {
				holder.profile_avail_demo.setImageResource(R.drawable.prifile);
			}

			holder.wallpost_text_demo.setText(showAvailablelist.getPost());
			holder.total_like_demo.setText(showAvailablelist.getCount_like());
			holder.total_comment_demo.setText(showAvailablelist.getCount_comment());

			holder.tb_like_demo.setTag("" + position);
			holder.tb_like_demo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					likeUnlike(position);
				}
			});
			// As in the own-post branch, this like listener is replaced by the share listener set
			// a few lines below.
			holder.tb_location_demo.setTag("" + position);
			holder.tb_location_demo.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					likeUnlike(position);
				}
			});

			holder.row_im_comment_demo.setTag("" + position);
			holder.row_im_comment_demo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
					// Here the _demo comment count view is stored, matching the layout this branch
					// displays.
					Myapplication.row_im_comment = rowHolder.total_comment_demo;
					Myapplication.fromhomemPostdatalist = showAvailablelist;
					int position = Integer.parseInt(v.getTag().toString());

					Intent mIntent = new Intent(context, CommentActivity.class);
					mIntent.putExtra("position", position);
					mIntent.putExtra("post_id", showAvailablelist.getId());
					((Activity) context).startActivity(mIntent);
					((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});

			holder.tb_location_demo.setTag("" + position);
			holder.tb_location_demo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, ""+showAvailablelist.getPost());
					sendIntent.setType("text/plain");

					context.startActivity(sendIntent);
				}
			});

			holder.rel_profile_demo.setTag("" + position);
			holder.rel_profile_demo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);
					Intent mIntent = new Intent(context, UserProfileActivity.class);
					mIntent.putExtra("user_id", showAvailablelist.getUser_id());
					((Activity) context).startActivity(mIntent);
					((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches both layouts' views for one row. Each bind fills only the set whose layout it makes
	 * visible.
	 */
	public class ViewHolder {
		LinearLayout layout_my, layout_other_user;
		LinearLayout layout_details, layout_wallpostimage;
		LinearLayout tb_location;
		TextView list_username, timeago, wallpost_text, total_like, total_comment;
		ImageView wallpostimage;
		ImageView profile_avail, im_comment, im_like;
		TableRow tb_like, row_im_comment;

		RelativeLayout rel_profile;


		SwipeListLayout sll_main;
		LinearLayout list_tv_delete;
		LinearLayout tv_delete, tv_edit;

		LinearLayout layout_details_demo, layout_wallpostimage_demo;
		LinearLayout tb_location_demo;
		TextView list_username_demo, timeago_demo, wallpost_text_demo, total_like_demo, total_comment_demo;
		ImageView wallpostimage_demo;
		ImageView profile_avail_demo, im_comment_demo, im_like_demo;
		TableRow tb_like_demo, row_im_comment_demo;

		RelativeLayout rel_profile_demo;
	}

	/**
	 * One SimpleDateFormat parses "yyyy-MM-dd HH:mm:ss". applyPattern then switches it to
	 * "dd-MM-yyyy" for output, so the time of day is dropped. Any failure, including text in
	 * another format, is swallowed and yields an empty string.
	 */
	public String changeDateformate(String oldDateString) {

		String newDateString = "";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(oldDateString);
			sdf.applyPattern("dd-MM-yyyy");
			newDateString = sdf.format(d);
		} catch (Exception ex) {

		}

		return newDateString;

	}

	/**
	 * Builds a Yes/No confirmation. Yes sends the row's post id to the deletePost endpoint, and No
	 * only closes the dialog.
	 */
	public void alertDialog(final int position){
		//create alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// set title
		builder.setTitle("Are you sure ?");

		// set dialog message
		builder.setMessage("You want delete your post!");

		// add a button
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The post is looked up when Yes is pressed, using the position captured when the
				// delete icon was tapped.
				final Postdatalist item = mAvailablelist.get(position);
				mBusyDialog = new BusyDialog(context, false, "");
				mBusyDialog.show();
				HashMap<String, String> params = new HashMap<>();
				params.put("post_id", item.getId());
				String url = BaseUrl.BASE_URL + "deletePost";
				// The completion callback dismisses the busy dialog and hands the raw reply and
				// the same position to responseDataForPost.
				APIHandler.Instance(context).POST(url, params, new APIHandler.RequestComplete() {
					@Override
					public void onRequestComplete(int code, String response){
						mBusyDialog.dismis();
						responseDataForPost(response, position);
					}
				});
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		// create and show the alert dialog
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Casts the context to HomeActivity to run on its UI thread, so the adapter must be hosted by
	 * that activity. The reply must be JSON with an integer status. Missing keys or bad JSON
	 * surface as a toast of the exception message.
	 */
	private void responseDataForPost(final String response, final int position) {
		((HomeActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					if( mBusyDialog != null )
						mBusyDialog.dismis();
					JSONObject mJsonObject = new JSONObject(response);

					int status = mJsonObject.getInt("status");
					if( status == 200 )
					{
						// The post is removed only when status is 200 and "empty" exists and
						// equals 0. Any other status-200 reply just shows data.msg, and a non-200
						// status shows nothing.
						if( mJsonObject.has("empty")  && mJsonObject.getInt("empty") == 0 )
						{
							String message = mJsonObject.getJSONObject("data").getString("msg");
							ToastHelper.showToast(context, message);
							// removeElementAt shifts later posts down by one, so removing index 2
							// of 5 moves the post at 3 to 2. notifyDataSetChanged rebinds the rows
							// so their position tags match again.
							mAvailablelist.removeElementAt(position);
							notifyDataSetChanged();
						}
						else
						{
							String message = mJsonObject.getJSONObject("data").getString("msg");
							ToastHelper.showToast(context, message);
						}
					}
				}
				catch (Exception ex)
				{
					ToastHelper.showToast(context, ex.getMessage());
				}
			}
		});
	}


	/**
	 * The same endpoint handles both like and unlike; the client sends only the post id and takes
	 * the new total from the reply.
	 */
	public void likeUnlike(final int position)
	{
		final Postdatalist showAvailablelist = mAvailablelist.elementAt(position);

		mBusyDialog = new BusyDialog(context, false, "");
		mBusyDialog.show();

		HashMap<String, String> params = new HashMap<>();

		params.put("post_id", showAvailablelist.getId());

		String url = BaseUrl.BASE_URL + "post/likes/add";
		APIHandler.Instance(context).POST(url, params, new APIHandler.RequestComplete() {
			@Override
			public void onRequestComplete(int code, String response){
				// The raw reply is logged under the tag "response" before parsing.
				Log.w("response", response.toString());
				responseData(response, position);
			}
		});
	}

	/**
	 * Like replies need both status 200 and success 1. For a reply of status 200, success 1 and
	 * data.likes 5, the post's like count becomes the string "5" and the list redraws. Otherwise
	 * the top-level "message" is toasted, and a missing key is caught and toasted as an exception.
	 */
	private void responseData(final String response, final int position) {
		((HomeActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					if( mBusyDialog != null )
						mBusyDialog.dismis();
					JSONObject mJsonObject = new JSONObject(response);

					int status = mJsonObject.getInt("status");
					int success = mJsonObject.getInt("success");
					if( status == 200 && success == 1 )
					{
						int likes = mJsonObject.getJSONObject("data").getInt("likes");
						// The count is stored as a string, because the rows show it directly with
						// setText.
						mAvailablelist.elementAt(position).setCount_like(""+likes);
						notifyDataSetChanged();
					}
					else
					{
						String error = mJsonObject.getString("message");
						ToastHelper.showToast(context, error);
					}
				}
				catch (Exception ex)
				{
					ToastHelper.showToast(context, ex.getMessage());
				}
			}
		});
	}
}
