/*
 * Edits an existing post held in Myapplication.mPostdatalist and sends the change to the server's
 * post/edit endpoint as a multipart form. onCreate sets up the toolbar, the album directory
 * factory and AQuery. initUi then fills the text and the visibility toggle from the stored post
 * and downloads the post's image. A new photo can come from the camera or the gallery;
 * onActivityResult records its path in uploadImagepath, and it is attached as the image part only
 * when set. The upload runs in an AsyncTask and, on success, returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.valbevan.all.about;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.squareup.picasso.Picasso;
import com.valbevan.all.about.Myapplication.Myapplication;
import com.valbevan.all.about.model.Postdatalist;
import com.valbevan.all.about.utils.AlertMessage;
import com.valbevan.all.about.utils.BaseUrl;
import com.valbevan.all.about.utils.BusyDialog;
import com.valbevan.all.about.utils.ImageFilePath;
import com.valbevan.all.about.utils.MultipartUtility;
import com.valbevan.all.about.utils.NetInfo;
import com.valbevan.all.about.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditpostActivity extends AppCompatActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
     * camera result from the gallery result.
     */
    private static final int CAMERA_TAKE_PHOTO = 302;
    private static final int GALLERY_TAKE_PHOTO = 303;
    /**
     * Set from the app name in onCreate; createImageFile names its files with its own fixed prefix
     * "images".
     */
    private static String JPEG_FILE_PREFIX = "";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private TextView mTitle , Post;
    private Context mContext;


    private final int REQUEST_CODE_ASK_PERMISSIONS_AGENT = 100;
    /**
     * Path of the most recent image, whether downloaded, picked or taken; only uploadImagepath
     * decides what is uploaded.
     */
    String selectedImagePath = "";
    /**
     * Target file for the camera app. It is kept across recreation through onSaveInstanceState so
     * the camera result can still find it.
     */
    private File file_image = null;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    private byte[] photoFileData = new byte[0];
    /**
     * Path of a newly chosen photo; while it is empty the request is sent with no image part.
     */
    private String uploadImagepath = "";
    private EditText Category , title_of_post;
    private ImageView wallpostimage_other;
    ImageOptions options = new ImageOptions();
    /**
     * Visibility value sent as is_private, either "0" or "1" as set by selectedPost.
     */
    private String is_private = "";
    private LinearLayout layout_Private , layout_Public;
    private TextView text_Private , text_Public;
    private AQuery mAQuery;
    private Activity mActivity;
    private BusyDialog mBusyDialog;
    /**
     * Written by the background task and read in onPostExecute; holds the last server reply.
     */
    String response = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        // Restores the camera target file when the activity is recreated while the camera is open,
        // so the CAMERA_TAKE_PHOTO branch of onActivityResult still has a file to read.
        if (savedInstanceState != null && savedInstanceState.getString("file_image") != null) {
            file_image = new File(savedInstanceState.getString("file_image"));
        }

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mContext = EditpostActivity.this;
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        mTitle.setText("NEW POST");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));

        JPEG_FILE_PREFIX = getString(R.string.app_name) + "_";


        // mAlbumStorageDirFactory must be set before initUi runs, because the image download
        // started there can call SaveImage, which reaches getAlbumDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();

        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }

        // Installs a VM policy with no checks, replacing any earlier one, so StrictMode does not
        // stop the file: Uri handed to the camera in pickFromCamera.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mAQuery = new AQuery(mContext);
        initUi();
    }

    /**
     * Binds the views and their listeners, asks for storage permission, then loads the post from
     * Myapplication.mPostdatalist, which must already be set when this screen opens.
     */
    private void initUi() {
        Category = (EditText) findViewById(R.id.category_of_post);
        title_of_post = (EditText) findViewById(R.id.title_of_post);
        layout_Private = (LinearLayout) findViewById(R.id.layout_Private);
        layout_Public = (LinearLayout) findViewById(R.id.layout_Public);
        text_Private = (TextView) findViewById(R.id.text_Private);
        text_Public = (TextView) findViewById(R.id.text_Public);
        wallpostimage_other = (ImageView) findViewById(R.id.wallpostimage_other);


        // The public option maps to selectedPost(1) and the private option to selectedPost(0).
        layout_Public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPost(1);
            }
        });

        layout_Private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPost(0);
            }
        });



        findViewById(R.id.wallpostimage_galrry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogForImage();
            }
        });


        Post = (TextView) findViewById(R.id.POST);
        Post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multipartDataInfo();
            }
        });

        checkall();
        // Starts with the post's own option highlighted; the upload sends the choice in is_private.
        selectedPost("1".equals(Myapplication.mPostdatalist.getIs_private()) ? 1 : 0);
        // Overrides the NEW POST title set in onCreate.
        mTitle.setText("EDIT POST");

        Postdatalist mPostdatalist = Myapplication.mPostdatalist;
        title_of_post.setText(mPostdatalist.getPost());

        // getImage must not be null, because equalsIgnoreCase is called on it; an empty string
        // means the post has no image, and nothing is fetched.
        if ( ! mPostdatalist.getImage().equalsIgnoreCase(""))
        {
            // Runs when AQuery finishes. On success the bitmap is shown and saved to a local JPEG
            // through SaveImage, and a failed save is ignored.
            AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>()
            {
                @Override
                public void callback(String url, Bitmap bm, AjaxStatus status) {

                    if(bm != null){
                        wallpostimage_other.setImageBitmap(bm);

                        try {
                            SaveImage(bm);

                        }catch (Exception e){
                        }
                    }
                }
            };

            String url = mPostdatalist.getImage();
            mAQuery.ajax(url, Bitmap.class, 0L, cb);
        }


    }

    /**
     * Highlights one of the two options and sets is_private. 0 selects the private option with
     * value "0"; any other number, such as 1 from the public option, selects the public one with
     * value "1". Both options are first reset to unselected with the same text color, so only one
     * ends up highlighted.
     */
    public void selectedPost(int position)
    {
        layout_Public.setSelected(false);
        layout_Private.setSelected(false);

        text_Private.setTextColor(Color.parseColor("#ff7502"));
        text_Public.setTextColor(Color.parseColor("#ff7502"));

        if (position == 0)
        {
            is_private = "0";
            layout_Private.setSelected(true);
            text_Private.setTextColor(Color.parseColor("#ffffff"));

        } else
        {
            is_private = "1";
            layout_Public.setSelected(true);
            text_Public.setTextColor(Color.parseColor("#ffffff"));
        }
    }
    /**
     * Writes the bitmap as a JPEG at quality 90 into a new temp file and records its path in
     * selectedImagePath. uploadImagepath is left as it is, so this copy is not sent as the image
     * part.
     */
    private void SaveImage(Bitmap finalBitmap) throws IOException {

        File file = createImageFile();
        selectedImagePath =  file.getAbsolutePath();
        // createTempFile has already made an empty file; it is removed here, and FileOutputStream
        // creates it again.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Sends the edited post to the server and closes the screen on success
    public void multipartDataInfo()
    {
        // The category is only checked for being empty; the request carries post, post_id and
        // is_private.
        String category_name = Category.getText().toString();
        final String post = title_of_post.getText().toString();

        // The message is checked before the category, so when both are empty only the message
        // toast is shown.
        if (post.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please write your message");
            return;
        }

        if (category_name.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please write category");
            return;
        }

        // When offline, only an alert is shown; no busy dialog and no request are started.
        if(!NetInfo.isOnline(mContext))
        {
            AlertMessage.showMessage(mContext, getResources().getString(R.string.Network_Error), getResources().getString(R.string.Please_check_your_network));
        }
        else
        {
            // Shown before the task starts and dismissed in onPostExecute whatever the result.
            mBusyDialog = new BusyDialog(mContext, false, "");
            mBusyDialog.show();

            new AsyncTask(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Object... params) {

                    try {
                        Postdatalist mPostdatalist = Myapplication.mPostdatalist;

                        String url = BaseUrl.BASE_URL + "post/edit";
                        MultipartUtility multipartUtility = new MultipartUtility(url , mContext);
                        multipartUtility.addFormField("post" , post);
                        multipartUtility.addFormField("post_id" , mPostdatalist.getId());
                        multipartUtility.addFormField("is_private" , is_private);

                        // The image part is added only after onActivityResult has stored a new
                        // photo path.
                        if(uploadImagepath.length() != 0 ){
                            multipartUtility.addFilePart("image" , uploadImagepath);
                        }

                        // On any exception response keeps its previous value, which starts as "".
                        // The JSON parse below then fails, its message is shown and the screen
                        // stays open.
                        response = multipartUtility.finish();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    if(mBusyDialog != null)
                    {
                        mBusyDialog.dismis();
                    }
                    Log.w("response",response);
                    try{
                        JSONObject mJsonObject = new JSONObject(response);

                        int success = mJsonObject.getInt("success");
                        if(success == 1){
                            Intent mIntent = new Intent();
                            setResult(RESULT_OK, mIntent);
                            finish();
                        }
                        else {
                            String msg = mJsonObject.getString("msg");
                            ToastHelper.showToast(mContext, msg);
                        }

                    }catch (Exception e){
                        ToastHelper.showToast(mContext, e.getMessage());
                    }
                }
            }.execute();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GALLERY_TAKE_PHOTO:
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        // ImageFilePath turns the Uri into a file path; a null or empty path
                        // leaves the previous preview and upload path unchanged.
                        selectedImagePath = ImageFilePath.getPath(mContext, selectedImageUri);
                        if (selectedImagePath != null)
                            if (selectedImagePath.length() != 0) {
                                uploadImagepath = selectedImagePath;

                                // Picasso loads the local file through a file: prefix and shows it
                                // as a preview.
                                Picasso.with(mContext).load("file:" + selectedImagePath).into(wallpostimage_other);
                            }
                    }
                    break;

                case CAMERA_TAKE_PHOTO:
                    // Relies on file_image set in pickFromCamera and kept in the saved state. The
                    // camera writes directly to that file through EXTRA_OUTPUT, so data is not read
                    // here.
                    selectedImagePath = file_image.getAbsolutePath();
                    uploadImagepath = selectedImagePath;
                    Picasso.with(mContext).load("file:" + selectedImagePath).into(wallpostimage_other);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (file_image != null) {
            outState.putString("file_image", file_image.getAbsolutePath());
        }
    }

    /**
     * Lets the user choose the image source: the positive button opens the camera, the negative
     * one the gallery.
     */
    private void showDialogForImage()
    {
        new AlertDialog.Builder(this)
                .setTitle("Select Image")
                .setMessage("Please choose image selection type")
                .setPositiveButton("CAMERA", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        pickFromCamera();
                        return;
                    }
                })
                .setNegativeButton("GALLERY", new DialogInterface.OnClickListener() {

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        pickFromGallery();
                        return;
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Creates the target file first and passes it as EXTRA_OUTPUT. If the file cannot be made, the
     * error is logged and the camera is not opened.
     */
    public void pickFromCamera()
    {
        try {
            file_image = createImageFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_image));
            startActivityForResult(intent, CAMERA_TAKE_PHOTO);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.w("NO", "galary");
        }
    }

    public void pickFromGallery()
    {
        // Picks from the external image store, where the user's photos are.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI    );
        // The result comes back to onActivityResult under GALLERY_TAKE_PHOTO.
        startActivityForResult(intent, GALLERY_TAKE_PHOTO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDone = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isDone = true;
        } else {
            isDone = super.onOptionsItemSelected(item);
        }

        return isDone;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }



    /**
     * Writes the bitmap to a new temp JPEG at quality 90. Unlike SaveImage, it sets
     * uploadImagepath, so the file is attached to the next upload.
     */
    public void saveImageFile(Bitmap bitmap)
    {
        try {

            File saveFile = createImageFile();
            FileOutputStream out = new FileOutputStream( saveFile );

            bitmap.compress( Bitmap.CompressFormat.JPEG, 90, out );
            out.flush();
            out.close();

            uploadImagepath = saveFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Makes a new empty file named "images", then a random part, then ".jpg". With a null album
     * directory, File.createTempFile uses the system temp directory instead.
     */
    private File createImageFile() throws IOException
    {
        File albumF = getAlbumDir();
        File imageF = File.createTempFile( "images", JPEG_FILE_SUFFIX, albumF );
        return imageF;
    }

    /**
     * Returns the album directory for the app name. It returns null when external storage is not
     * mounted or the directory can't be made.
     */
    private File getAlbumDir()
    {
        File storageDir = null;

        if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState()))
        {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir( getAlbumName());
            if ( storageDir != null )
            {
                // mkdirs returns false both on failure and when the directory already exists, so
                // exists decides which case applies.
                if ( ! storageDir.mkdirs() )
                {
                    if ( ! storageDir.exists() )
                    {
                        storageDir = null;
                    }
                }
            }

        }
        return storageDir;
    }


    private String getAlbumName()
    {
        return getString( R.string.app_name );

    }


    List<String> permissions = new ArrayList<String>();
    /**
     * On API 23 and later, asks for READ_EXTERNAL_STORAGE when it is not yet granted; on earlier
     * versions nothing is asked. The field list is cleared first, so repeated calls don't request
     * the same permission twice.
     */
    public void checkall()
    {

        permissions.clear();
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {

            String ReadStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
            int hasstoragePermission = checkSelfPermission(ReadStorage);

            if (hasstoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(ReadStorage);
            }

            if (!permissions.isEmpty())
            {

                String[] params = permissions.toArray(new String[permissions.size()]);
                // The answer arrives in onRequestPermissionsResult under code 100.
                requestPermissions(params, REQUEST_CODE_ASK_PERMISSIONS_AGENT);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_AGENT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
