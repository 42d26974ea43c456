/*
 * Shows one blog post from the static Myapplication.mBlogList and makes no request of its own.
 * onCreate colours the status bar and sets up the toolbar, then initUi finds the views and fills
 * them from that object; the up button leaves through onBackPressed.
 */
package com.valbevan.all.about;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.model.BlogList;

/**
 * The whole blog post in Myapplication.mBlogList: banner, title, description, author and date.
 */
public class BlogdetailsActivity extends AppCompatActivity {

    private Context mContext;
    private ImageView image_banner;
    private TextView list_title, list_details, tv_author, tv_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blogdetails);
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
        mTitle.setText("Blog");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The built-in title is blanked because "Blog" goes into the toolbar's own toolbar_title
        // view.
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        initUi();
    }

    private void initUi() {
        image_banner = (ImageView) findViewById(R.id.image_banner);
        list_title = (TextView) findViewById(R.id.list_title);
        list_details = (TextView) findViewById(R.id.list_details);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_date = (TextView) findViewById(R.id.tv_date);

        // The selected blog is handed over through the static field, set by BlogListAdapter.
        BlogList mBlogList = Myapplication.mBlogList;
        // mBlogList and its banner must be non-null here. An empty banner skips Picasso and leaves
        // image_banner as the layout drew it.
        if (!mBlogList.getBanner().equalsIgnoreCase("")) {
            Picasso.with(mContext).load(mBlogList.getBanner()).into(image_banner);
        }
        // Rendered as HTML, as the blog list shows its title and summary.
        list_title.setText(Html.fromHtml(mBlogList.getTitle()));
        list_details.setText(Html.fromHtml(mBlogList.getDescription()));
        // Author and date are set as plain text, exactly as the server sent them.
        tv_author.setText(mBlogList.getUser_name());
        tv_date.setText(mBlogList.getCreated_at());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
