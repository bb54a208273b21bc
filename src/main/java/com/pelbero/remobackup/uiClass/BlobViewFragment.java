/*
 * Shows one file of the pager as a preview: the view starts with an animated placeholder, then the
 * arguments are read and the preview is resolved from a local temp folder. An image that is not
 * there yet is fetched in a chain: a connectivity check, a socket request for container details, a
 * blob download into the temp folder, then a load through Universal Image Loader. Each callback in
 * that chain either hands off to the next step or ends by showing a fallback icon. The fields
 * filled by getBundleData are read by every later step, so they must be set before
 * getAndSetBlobFromStorage runs.
 */
package com.pelbero.remobackup.uiClass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.pelbero.remobackup.R;
import com.pelbero.remobackup.azureBLOB.ContainerBlobDownload;
import com.pelbero.remobackup.helper.IAsyncTaskCallback;
import com.pelbero.remobackup.helper.RemoBACKUP;
import com.pelbero.remobackup.helper.internet_connectivity.CheckConnectivity;
import com.pelbero.remobackup.helper.internet_connectivity.IConnectivityCallBack;
import com.pelbero.remobackup.helper.socket_communication.IWSSCommunicationCallBack;
import com.pelbero.remobackup.helper.socket_communication.SocketHandler;
import com.pelbero.remobackup.util.AppConstant;
import com.pelbero.remobackup.util.AppPreference;
import com.pelbero.remobackup.util.AppUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BlobViewFragment extends Fragment implements IAsyncTaskCallback, IWSSCommunicationCallBack, IConnectivityCallBack {

    private ImageView previewImage;
    private GifImageView gifView;
    private AppUtility appUtility;
    private String viewBlobFileName, viewBlobStorageName, deviceUniqueId;
    private int viewBlobFilePosition;
    private AppPreference preference;

    /**
     * Inflates the page layout; the views are looked up afterwards in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_blob_file_view, container, false);

    }

    /**
     * Runs before onActivityCreated, so both views exist by the time loading starts. The page
     * opens with the GIF shown and the image hidden; a failure to decode the GIF is only logged.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewImage = view.findViewById(R.id.img_blob_file);
        gifView = view.findViewById(R.id.gif_view);
        try {
            GifDrawable drawable = new GifDrawable(getResources(), R.drawable.animation_logo);
            gifView.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifView.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Reads the arguments and starts loading only after the helpers below exist, since both
     * loading paths use appUtility and preference.
     */
    @Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appUtility = new AppUtility(getActivity());
        preference = new AppPreference(getActivity());
        getBundleData();
        getAndSetBlobFromStorage();
    }

    /**
     * The keys here must match those written by newInstance; a fragment created without arguments
     * fails at the first getArguments call.
     */
    private void getBundleData() {
        viewBlobFilePosition = getArguments().getInt("Position");
        viewBlobFileName = getArguments().getString("FileName");
        viewBlobStorageName = getArguments().getString("BlobStorageName");
        deviceUniqueId = getArguments().getString("deviceUniqueId");
    }

    /**
     * Builds a separate fragment and stores the four values under the keys that getBundleData
     * reads back; the instance it is called on is not changed.
     */
    public BlobViewFragment newInstance(int viewBlobFilePosition, String viewBlobFileName, String viewBlobStorageName, String deviceUniqueId) {
        BlobViewFragment fragment = new BlobViewFragment();
        Bundle args = new Bundle();
        args.putInt("Position", viewBlobFilePosition);
        args.putString("FileName", viewBlobFileName);
        args.putString("deviceUniqueId", deviceUniqueId);
        args.putString("BlobStorageName", viewBlobStorageName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the backup root directory is missing, nothing is loaded and the page keeps its GIF
     * placeholder. A missing temp folder is created first, and the result of mkdir is not checked.
     */
    private void getAndSetBlobFromStorage() {
        File remoBackupDirectory = appUtility.getRemoBackupDirectory();
        if (remoBackupDirectory.exists()) {
            File tempFolder = appUtility.getTempFolderFile();
            if (tempFolder.exists()) {
                setAndGetBlobPreview(tempFolder);
            } else {
                tempFolder.mkdir();
                setAndGetBlobPreview(tempFolder);
            }
        }
    }

    private ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(RemoBACKUP.getInstance());
        loader.init(config);
        return loader;
    }

    /**
     * Only files whose type is "Image" may trigger a download. Other types go straight to
     * setImage, where a file that cannot be decoded ends in onLoadingFailed and shows the type
     * icon from getFileDrawable.
     */
    private void setAndGetBlobPreview(File directoryFile) {
        File blobFile = new File(directoryFile, viewBlobFileName);
        if (appUtility.getFileType(viewBlobFileName).equals("Image")) {
            if (blobFile.exists()) {
                previewImage.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                setImage();
            } else {
                // The "Normal" tag is passed through; connectionCallBack does not read its extra
                // argument.
                CheckConnectivity.isInternetConnected(getActivity(), this, "Normal");
            }
        } else {
            setImage();
        }
    }

    /**
     * Always reads from appUtility.getTempFolderFile(), so the download path built in
     * fetchingDetailsFromStorage must name the same folder for a fetched image to appear.
     */
    private void setImage() {
        try {
            File blobFile = new File(appUtility.getTempFolderFile(), viewBlobFileName);
            // The listener swaps between GIF and image: the GIF shows while loading, and the image
            // view returns on success, failure or cancel.
            getImageLoader().displayImage("file://" + blobFile.toString(), previewImage, getImageLoaderOption(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    previewImage.setVisibility(View.GONE);
                    gifView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    previewImage.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                    previewImage.setImageDrawable((Drawable) appUtility.getFileDrawable(viewBlobFileName));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    previewImage.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                    previewImage.setImageBitmap(bitmap);


                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    previewImage.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                    previewImage.setImageDrawable((Drawable) appUtility.getFileDrawable(viewBlobFileName));

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches in memory and on disc, and runs every decoded bitmap through getResizeBitmap before
     * display.
     */
    private DisplayImageOptions getImageLoaderOption() {

        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_select_photo)
                .showImageForEmptyUri(R.drawable.image_for_empty_url)
                .cacheInMemory().cacheOnDisc()
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return getResizeBitmap(bitmap);
                    }
                }).build();
    }

    /**
     * Both ratios come out as 1, so the target rectangle covers the whole bitmap. For an 800x600
     * bitmap, middle is (400,300), the scaled size stays 800x600, and the rectangle is
     * (0,0,800,600). The result is a same-size copy drawn onto a new bitmap.
     */
    private Bitmap getResizeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratioX = width / (float) width;
        float ratioY = height / (float) height;
        float middleX = width * 0.5f;
        float middleY = height * 0.5f;
        float scaleX = ratioX, scaleY = ratioY;
        float scaledWidth = scaleX * width;
        float scaledHeight = scaleY * height;
        float left = middleX - (scaledWidth * 0.5f);
        float top = middleY - (scaledHeight * 0.5f);
        RectF targetRect = new RectF(left, top, left + scaledWidth, top
                + scaledHeight);
        Bitmap scaledBitmap = null;
        // A bitmap whose config is null is never drawn, and null is returned in its place.
        if (bitmap != null && bitmap.getConfig() != null) {
            scaledBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
            if (scaledBitmap != null) {
                Canvas canvas = new Canvas(scaledBitmap);
                canvas.drawBitmap(bitmap, null, targetRect, null);
            }
        }
        return scaledBitmap;
    }


    @Override
    public void onProgressUpdate(String action, int value, Object result, Object result2, Object result3) {
    }

    /**
     * Called when the blob download finishes. The action and result are not checked, so the loader
     * is always retried, and a missing file falls through to onLoadingFailed.
     */
    @Override
    public void onCallBack(String action, String message, Object result, Object extra) {
        setImage();
    }

    /**
     * When connected, asks the socket for container details; the message key follows the global
     * sync flag. When offline, the generic file icon replaces the placeholder.
     */
    @Override
    public void connectionCallBack(Boolean isConnected, Object extra) {
        if (isConnected) {
            if (AppConstant.SYNC_PROCESS){
                new SocketHandler(getCommunicationJSON("BSYK"), getActivity(), this);
            }else {
                new SocketHandler(getCommunicationJSON("BBAK"), getActivity(), this);
            }
        } else {
            previewImage.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            previewImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_select_file));
        }
    }

    /**
     * Builds a message such as {"BBAK":{"CUID":...,"DUID":...}}, with the customer value taken
     * from preferences. Any JSON error returns null, which is then handed to SocketHandler.
     */
    private String getCommunicationJSON(String sync_or_backup) {
        try {
            JSONObject parentJSon = new JSONObject();
            JSONObject childJson = new JSONObject();
            childJson.put("CUID", preference.getStringPreferenceValue("Customer_UID"));
            childJson.put("DUID", deviceUniqueId);
            parentJSon.put(sync_or_backup, childJson);
            return parentJSon.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null reply changes nothing and leaves the GIF showing. A reply of "{}" or one without the
     * expected key shows the generic file icon.
     */
    @Override
    public void wssCallBack(int callBackCode, String callBackData, Object objectData, Object extra) {
        if (callBackData != null) {
            if (!callBackData.equals("{}")) {
                JSONObject jsonData = null;
                if (AppConstant.SYNC_PROCESS){
                    jsonData = appUtility.stringToJSONObject(callBackData).optJSONObject("BSYK");
                }else {
                    jsonData = appUtility.stringToJSONObject(callBackData).optJSONObject("BBAK");
                }
                if (jsonData != null) {
                    try {
                        // Only the first container is used. Its URI is concatenated with the
                        // "SAST" value to form the single container address passed on.
                        JSONArray containerArray = jsonData.getJSONArray("Containers");
                        JSONObject containerObject = (JSONObject) containerArray.get(0);
                        String account_name = containerObject.getString("ACCN");
                        String container_name = containerObject.getString("CNTN");
                        String container_uri = containerObject.getString("CURI") +
                                containerObject.getString("SAST");
                        fetchingDetailsFromStorage(account_name, container_name, container_uri);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without a usable container also ends with the generic file icon.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                previewImage.setVisibility(View.VISIBLE);
                                gifView.setVisibility(View.GONE);
                                previewImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_select_file));
                            }
                        });
                    }
                } else {
                    previewImage.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                    previewImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_select_file));
                }
            } else {
                previewImage.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                previewImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_select_file));
            }
        }
    }

    /**
     * Builds the download target as the external storage root, then "Remo Backup", then ".temp",
     * then the file name. The three container values are joined with ", " into one string;
     * completion returns through onCallBack.
     */
    private void fetchingDetailsFromStorage(String account_name, String container_name, String container_uri) {
        ContainerBlobDownload blobDownload = new ContainerBlobDownload(getActivity(), this);
        File rootFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Remo Backup");
        File tempFolder = new File(rootFolder + File.separator + ".temp");
        blobDownload.downloadParticularBlob(viewBlobStorageName, tempFolder + File.separator + viewBlobFileName, container_uri + ", " + account_name + ", " + container_name);
    }

}
