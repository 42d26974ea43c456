/*
 * Composes a post, made of message text, category, a private/public flag and an optional picture,
 * and uploads it as a multipart form to the post/add endpoint. The picture comes either from the
 * camera, which writes into a temp JPEG created beforehand in the app's album directory, or from
 * the gallery, resolved to a file path; both routes store the path in uploadImagepath, which the
 * upload reads. The upload runs in an AsyncTask and, when the server returns success 1, finishes
 * with RESULT_OK; otherwise the server or exception message is toasted. Read-storage permission is
 * requested at start on API 23 and up.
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
import android.support.annotation.NonNull;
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
import com.androidquery.callback.ImageOptions;
import com.squareup.picasso.Picasso;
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

public class PostActivity extends AppCompatActivity {

    private EditText Category;
    private TextView mTitle;
    private TextView Post;
    private LinearLayout layout_Private;
    private LinearLayout layout_Public;
    private TextView text_Private;
    private TextView text_Public;
    private EditText title_of_post;
    private Activity mActivity;
    private Context mContext;
    private AQuery mAQuery;
    private BusyDialog mBusyDialog;
    private ImageView wallpostimage_other;
    /**
     * Matched in onRequestPermissionsResult to recognise this screen's own permission request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_AGENT = 100;
    /**
     * Last resolved picture path; it is copied into uploadImagepath only when it is non-empty.
     */
    String selectedImagePath = "";
    /**
     * Target file for the camera, created before the camera starts and restored from saved state
     * in onCreate.
     */
    private File file_image = null;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int CAMERA_TAKE_PHOTO = 302;
    private static final int GALLERY_TAKE_PHOTO = 303;
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Chosen by API level in onCreate; getAlbumDir asks it for the album directory.
     */
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    private byte[] photoFileData = new byte[0];
    /**
     * Empty means the upload sends no image part.
     */
    private String uploadImagepath = "";
    private static String JPEG_FILE_PREFIX = "";
    ImageOptions options = new ImageOptions();

    /**
     * Holds "0" after the private option is chosen and "1" after the public one; it is sent
     * unchanged as a form field.
     */
    private String is_private = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        // Restores the camera target so a result arriving after the activity was recreated can
        // still find the photo.
        if (savedInstanceState != null && savedInstanceState.getString("file_image") != null) {
            file_image = new File(savedInstanceState.getString("file_image"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        mTitle.setText("NEW POST");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        JPEG_FILE_PREFIX = getString(R.string.app_name) + "_";

        // Picks the album directory helper by API level before any image file is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }
        // Installs a VM policy with no checks enabled in place of the current one, so passing the
        // file: Uri from pickFromCamera to the camera app is not flagged.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mAQuery = new AQuery(mContext);

        initUi();
    }

    private void initUi() {
        Category = (EditText) findViewById(R.id.category_of_post);
        title_of_post = (EditText) findViewById(R.id.title_of_post);
        layout_Private = (LinearLayout) findViewById(R.id.layout_Private);
        layout_Public = (LinearLayout) findViewById(R.id.layout_Public);
        text_Private = (TextView) findViewById(R.id.text_Private);
        text_Public = (TextView) findViewById(R.id.text_Public);
        wallpostimage_other = (ImageView) findViewById(R.id.wallpostimage_other);
        layout_Public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPost(1);
            }
        });
        layout_Private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPost(0);
            }
        });
        findViewById(R.id.wallpostimage_galrry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogForImage();
            }
        });
        Post = (TextView) findViewById(R.id.POST);
        Post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multipartDataInfo();
            }
        });
        // Requests storage permission first, then selects private as the initial choice.
        checkall();
        selectedPost(0);
        mTitle.setText("NEW POST");
    }

    /**
     * Both options are reset first so exactly one stays highlighted; 0 selects private, any other
     * value public. For example, selectedPost(1) sets is_private to "1", selects layout_Public and
     * whitens text_Public.
     */
    public void selectedPost(int position) {
        layout_Public.setSelected(false);
        layout_Private.setSelected(false);
        text_Private.setTextColor(Color.parseColor("#ff7502"));
        text_Public.setTextColor(Color.parseColor("#ff7502"));
        if (position == 0) {
            is_private = "0";
            layout_Private.setSelected(true);
            text_Private.setTextColor(Color.parseColor("#ffffff"));

        } else {
            is_private = "1";
            layout_Public.setSelected(true);
            text_Public.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * createImageFile has just created the empty file, so the delete always runs and
     * FileOutputStream creates it again. The JPEG is written at quality 90 and selectedImagePath
     * is set, but uploadImagepath is left as it was.
     */
    private void SaveImage(Bitmap finalBitmap) throws IOException {
        File file = createImageFile();
        selectedImagePath = file.getAbsolutePath();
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

    String response = "";

    /**
     * The message is checked before the category, so when both are empty only the message prompt
     * appears.
     */
    public void multipartDataInfo() {
        final String category_name = Category.getText().toString();
        final String post = title_of_post.getText().toString();
        if (post.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please write your message");
        } else if (category_name.equalsIgnoreCase("")) {
            ToastHelper.showToast(mContext, "Please write category");
        } else {
            if (NetInfo.isOnline(mContext)) {
                // Shown on the UI thread before the task starts and dismissed in onPostExecute.
                mBusyDialog = new BusyDialog(mContext, false, "");
                mBusyDialog.show();
                new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            String url = BaseUrl.BASE_URL + "post/add";
                            final MultipartUtility multipartUtility = new MultipartUtility(url, mContext);
                            multipartUtility.addFormField("post", post);
                            // Sends what the private/public toggle set in is_private.
                            multipartUtility.addFormField("is_private", is_private);
                            multipartUtility.addFormField("category", category_name);
                            // The image part is added only when a camera, gallery or saved bitmap
                            // path has been recorded.
                            if (uploadImagepath.length() != 0) {
                                multipartUtility.addFilePart("image", uploadImagepath);
                            }
                            // response is a field, so the result from doInBackground reaches
                            // onPostExecute. On an exception it keeps its previous value, and the
                            // JSON parse below then fails and its message is shown.
                            response = multipartUtility.finish();
                        } catch (Exception e) {
                            Log.w("Exception", e.getMessage());
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // Dismissed before parsing so the dialog closes even when the response is
                        // not valid JSON.
                        if (mBusyDialog != null) {
                            mBusyDialog.dismis();
                        }
                        Log.w("response", response);
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            int success = mJsonObject.getInt("success");
                            // Only success 1 closes the screen, handing RESULT_OK to the caller;
                            // any other value toasts the server's msg and keeps the form filled
                            // in.
                            if (success == 1) {
                                Intent mIntent = new Intent();
                                setResult(Activity.RESULT_OK, mIntent);
                                finish();
                            } else {
                                String message = mJsonObject.getString("msg");
                                ToastHelper.showToast(mContext, message);
                            }
                        } catch (Exception ex) {
                            ToastHelper.showToast(mContext, ex.getMessage());
                        }
                    }
                }.execute();
            } else {
                // When offline, an alert is shown and no task or busy dialog is started.
                AlertMessage.showMessage(mContext, getResources().getString(R.string.Network_Error), getResources().getString(R.string.Please_check_your_network));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so any earlier picture and upload path stay in
        // place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_TAKE_PHOTO) {

                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    selectedImagePath = ImageFilePath.getPath(mContext, selectedImageUri);
                    // ImageFilePath can yield null or an empty string; in that case the preview
                    // and upload path stay unchanged.
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        uploadImagepath = selectedImagePath;
                        // The "file:" prefix makes Picasso treat the value as a local file rather
                        // than a web address.
                        Picasso.with(mContext).load("file:" + selectedImagePath).into(wallpostimage_other);
                    }
                }
            } else if (requestCode == CAMERA_TAKE_PHOTO) {
                // file_image is set in pickFromCamera before the camera starts, and is kept in the
                // saved state in case the activity is recreated while the camera is open.
                selectedImagePath = file_image.getAbsolutePath();
                uploadImagepath = selectedImagePath;
                Picasso.with(mContext).load("file:" + selectedImagePath).into(wallpostimage_other);
            }
        }
    }

    /**
     * Saves the camera target path so onCreate can rebuild file_image after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file_image != null) {
            outState.putString("file_image", file_image.getAbsolutePath());
        }
    }

    /**
     * The positive button opens the camera and the negative button opens the gallery.
     */
    private void showDialogForImage() {
        new AlertDialog.Builder(this)
                .setTitle("Select Image")
                .setMessage("Please choose image selection type")
                .setPositiveButton("CAMERA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        pickFromCamera();
                    }
                })
                .setNegativeButton("GALLERY", new DialogInterface.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int whichButton) {
                        pickFromGallery();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * If the target file cannot be created, the exception is logged and the camera is never
     * opened.
     */
    public void pickFromCamera() {

        try {
            file_image = createImageFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the camera writes the full-size photo into file_image, which
            // is why onActivityResult reads that file and not the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_image));
            startActivityForResult(intent, CAMERA_TAKE_PHOTO);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("NO", "galary");

        }
    }

    public void pickFromGallery() {
        // Picks from the external content store, where the user's photos are.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_TAKE_PHOTO);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Like SaveImage, but it records the new file in uploadImagepath so the next upload includes
     * it; on failure uploadImagepath keeps its old value.
     */
    public void saveImageFile(Bitmap mSaveBitmap) {

        File savefile = null;
        FileOutputStream outputStream = null;
        try {
            savefile = createImageFile();
            outputStream = new FileOutputStream(savefile);
            mSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            uploadImagepath = savefile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * createTempFile inserts a unique random part between "images" and ".jpg", so each call makes
     * a new file; if getAlbumDir returns null, Java's default temp directory is used instead.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "images";
        File albumF = getAlbumDir();
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        return imageF;
    }

    /**
     * Returns null when external storage is not mounted, when the factory gives no directory, or
     * when the directory can neither be created nor found. mkdirs also returns false for a
     * directory that already exists, hence the extra exists check.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {

            storageDir = mAlbumStorageDirFactory
                    .getAlbumStorageDir(getAlbumName());

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        return null;
                    }
                }
            }

        }

        return storageDir;
    }

    private String getAlbumName() {
        return getString(R.string.app_name);
    }

    /**
     * Runs only on API 23 and up, where runtime permissions apply. The list is cleared first so
     * repeated calls do not request the same permission twice.
     */
    public void checkall() {
        permissions.clear();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            int hasstoragePermission = checkSelfPermission(storagePermission);
            if (hasstoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(storagePermission);
            }
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions
                        .size()]);
                requestPermissions(params, REQUEST_CODE_ASK_PERMISSIONS_AGENT);
            }
        }
    }

    /**
     * Shared by checkall, which clears and refills it on each call.
     */
    List<String> permissions = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_AGENT:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                // This screen's own request returns here, so the superclass only receives other
                // request codes.
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
