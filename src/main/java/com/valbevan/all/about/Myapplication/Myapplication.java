/*
 * Holds static fields that any screen can read or set, so objects pass between screens without
 * going through intents. For example, the blog list adapter stores the tapped post in mBlogList
 * just before it starts the next activity.
 */
package com.valbevan.all.about.Myapplication;

import android.app.Application;
import android.widget.TextView;

import com.valbevan.all.about.HomeActivity;
import com.valbevan.all.about.model.AudioList;
import com.valbevan.all.about.model.BlogList;
import com.valbevan.all.about.model.Postdatalist;
import com.valbevan.all.about.model.Userlist;

import java.util.ArrayList;

public class Myapplication extends Application {
    public static AudioList mAudioList = null;
    public static  BlogList mBlogList = null;
    public static ArrayList<Userlist>  searchUser= null;

    public static Postdatalist mPostdatalist = null;
    public static  Postdatalist fromhomemPostdatalist = null;
    public static HomeActivity mHomeActivity = null;
    public static TextView row_im_comment;

}
