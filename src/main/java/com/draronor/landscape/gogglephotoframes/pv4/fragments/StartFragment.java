/*
 * Runs the home screen: an auto-advancing slideshow of four screenshots, two banner ads, and three
 * actions (camera, gallery, saved work), each behind runtime permission requests. A photo taken or
 * picked goes to the image chooser, whose result returns through onActivityResult and submit to
 * onImageChosen. onImageChosen opens the cropper with this fragment as the result target, and the
 * cropped image's URI is passed to FramesActivity. chooserType and filePath are saved and restored
 * so the chooser can be rebuilt after the fragment is recreated mid-pick. The slideshow timer
 * starts in onCreateView and must be cancelled in onDestroyView.
 */
package com.draronor.landscape.gogglephotoframes.pv4.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.draronor.adsconfig.AnalyticsHelper;
import com.draronor.adsconfig.AdsHelper;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.activity.FramesActivity;
import com.draronor.landscape.gogglephotoframes.pv4.activity.ViewAlbumActivity;
import com.draronor.landscape.gogglephotoframes.pv4.adapters.SlidingImagesAdapter;
import com.draronor.landscape.gogglephotoframes.pv4.utils.PermissionUtils;
import com.github.javiersantos.appupdater.AppUpdater;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class StartFragment extends Fragment implements View.OnClickListener, ImageChooserListener {

    /**
     * Set in onCreateView from the banner helper and released in onDestroy.
     */
    private MoPubView adView;
    /**
     * Built by startCameraChooser, startGalleryChooser or restoreChooser; after the fragment is
     * recreated it stays null until a pick or capture result arrives.
     */
    private ImageChooserManager chooser;
    /**
     * ChooserType request code of the last chooser started, saved so restoreChooser rebuilds the
     * same kind of chooser.
     */
    private int chooserType;
    /**
     * Path returned by choose(), which restoreChooser passes back to reinitialize.
     */
    private String filePath;

    /**
     * The timer and page counters are static, so every instance shares them; each new view gets a
     * new timer, cancelled with the view, and keeps the old page position.
     */
    private static Timer slideTimer;
    private ViewPager pager;
    private static int currentPage;
    private static int pageCount;

    /**
     * Drawable ids shown in the slideshow; its length sets pageCount.
     */
    private static final Integer[] SLIDE_IMAGES = {R.drawable.screen1, R.drawable.screen2, R.drawable.screen3, R.drawable.screen4};
    /**
     * Shared by all instances and filled only while empty, so creating the view again does not
     * append the four ids a second time.
     */
    private static final ArrayList<Integer> slideList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chooser is rebuilt from these if the process is recreated while the picker is open.
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("chooserType");
            filePath = savedInstanceState.getString("filePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate.
        outState.putInt("chooserType", chooserType);
        outState.putString("filePath", filePath);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);

        AnalyticsHelper.getInstance(getActivity()).logEvent("StartFragment onCreateView ");
        // Starts the update check every time the view is created.
        new AppUpdater(getActivity()).start();

        // Each action has an image and a text label, and both views of a pair fall through to the
        // same case in onClick.
        view.findViewById(R.id.imgCamera).setOnClickListener(this);
        view.findViewById(R.id.imgGallery).setOnClickListener(this);
        view.findViewById(R.id.imgWork).setOnClickListener(this);

        view.findViewById(R.id.txtCamera).setOnClickListener(this);
        view.findViewById(R.id.txtGallery).setOnClickListener(this);
        view.findViewById(R.id.txtMyWork).setOnClickListener(this);

        if (slideList.size() == 0) {
            Collections.addAll(slideList, SLIDE_IMAGES);
        }

        pager = view.findViewById(R.id.pager);
        pager.setAdapter(new SlidingImagesAdapter(getContext(), slideList));
        final CirclePageIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The indicator radius is 7 dp converted to pixels, so at density 2.0 it is 14 px.
        indicator.setRadius(7 * getResources().getDisplayMetrics().density);

        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages turn about the vertical axis: a page at position -1 (left) is rotated 60
                // degrees, the centred page at 0 is flat, and one at +1 is rotated -60.
                page.setRotationY(position * -60);
            }
        });

        // The wrap point for the slideshow counter.
        pageCount = SLIDE_IMAGES.length;
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                // Wraps after the last index: with four slides, once page 3 has been shown
                // currentPage is 4, so the next tick returns to page 0.
                if (currentPage == pageCount) {
                    currentPage = 0;
                }
                // Postfix increment: the page at currentPage is requested, and the counter already
                // points at the next one.
                pager.setCurrentItem(currentPage++, true);
            }
        };
        // TimerTask runs on the timer's background thread, so the page change is posted to the
        // main-thread Handler. The timer is created with the view and cancelled in onDestroyView.
        slideTimer = new Timer();
        slideTimer.schedule(new TimerTask() {
            //the timer will fire every 4 seconds
            @Override
            public void run() {
                handler.post(update);
            }
        }, 4000, 4000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pos) {
            }

            @Override
            public void onPageScrolled(int pos, float v, int v1) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Keeps the counter on the page actually shown, so a manual swipe moves the point
                // where automatic sliding continues.
                currentPage = pos;
            }
        });

        //Add StartApp 3D Banner ads
        RelativeLayout relAds3D = view.findViewById(R.id.relads);
        // Adds a second banner into relads; this fragment keeps no reference to it.
        AdsHelper.getInstance(getContext()).addStartAppBanner3D(getContext(), relAds3D);

        // Add MoPub Banner ads
        RelativeLayout banner = view.findViewById(R.id.relads2);
        // The returned banner is kept in adView so onDestroy can release it.
        adView = AdsHelper.getInstance(getContext()).createBannerAd(banner);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops further ticks from posting page changes to a pager whose view is gone; the next
        // onCreateView creates a new timer.
        slideTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the banner created in onCreateView.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.i("Brightleaf Studio", "Chooser Type: " + chooserType);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                // If the fragment was recreated while the picker was open, the chooser field is
                // null here. It is rebuilt from the restored chooserType and filePath before the
                // result is submitted.
                if (chooser == null) {
                    restoreChooser();
                }
                // submit hands the result to the chooser, which reports back through onImageChosen
                // or onError.
                chooser.submit(requestCode, intent);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped image's URI goes to FramesActivity as a string extra under
                    // resultURI.
                    Uri resultUri = result.getUri();
                    startActivity(new Intent(getActivity(), FramesActivity.class).putExtra("resultURI", resultUri.toString()));
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCamera:
            case R.id.txtCamera:
                AnalyticsHelper.getInstance(getActivity()).logEvent("StartFragment btnCamera ");
                // Capture needs the camera permission first and then storage access. Each grant
                // callback makes the next request, so the chooser starts only after both are
                // granted. Below API 16 this case only logs the tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    PermissionUtils.requestCameraPermission(getActivity(), getView(), getActivity().getString(R.string.permission_camera_rationale), new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            PermissionUtils.requestStoragePermission(getActivity(), getView(), getString(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    startCameraChooser();
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.imgGallery:
            case R.id.txtGallery:
                AnalyticsHelper.getInstance(getActivity()).logEvent("StartFragment btnGallery ");
                // Picking from the gallery needs only storage access.
                PermissionUtils.requestStoragePermission(getActivity(), getView(), getString(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        startGalleryChooser();
                        // Logs whether both external storage permissions are now held.
                        Log.d("Brightleaf Studio", "onClick: " + PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}));
                    }
                });
                break;
            case R.id.imgWork:
            case R.id.txtMyWork:
                AnalyticsHelper.getInstance(getActivity()).logEvent("StartFragment btnMyWork ");
                // Saved work opens in ViewAlbumActivity once storage access is granted.
                PermissionUtils.requestStoragePermission(getActivity(), getView(), getString(R.string.permission_readexternalstorage_rationale), new PermissionCallback() {

                    @Override
                    public void onPermissionGranted() {
                        getActivity().startActivity(new Intent(getActivity(), ViewAlbumActivity.class));
                    }
                });

                break;
        }
    }

    private void startCameraChooser() {

        // chooserType is set before the chooser is built, so a state save during capture stores
        // the matching type.
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        chooser = new ImageChooserManager(this, chooserType, false);
        chooser.clearOldFiles();
        chooser.setImageChooserListener(this);
        try {
            // choose() launches the capture and returns the path kept for restoreChooser; any
            // exception is reported to the user through onError.
            filePath = chooser.choose();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    private void startGalleryChooser() {

        // Same steps as startCameraChooser, but with the pick request type.
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        chooser = new ImageChooserManager(this, chooserType, false);
        chooser.clearOldFiles();
        chooser.setImageChooserListener(this);

        try {
            filePath = chooser.choose();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }


    @Override
    public void onError(final String s) {
        // Show the message on the UI thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onImageChosen(ChosenImage image) {
        chooser.clearOldFiles();

        // The original file path becomes a file URI for the cropper. Passing this fragment along
        // with the activity sends the crop result to this fragment's onActivityResult.
        CropImage.activity(Uri.parse("file://" + image.getFilePathOriginal())).setGuidelines(CropImageView.Guidelines.ON).start(getActivity(), this);
    }

    @Override
    public void onImagesChosen(ChosenImages images) {

    }

    private void restoreChooser() {
        // Recreate the chooser with the last chooser type and file path
        chooser = new ImageChooserManager(this, chooserType, false);
        chooser.setImageChooserListener(this);
        // Uses the path saved from the earlier choose() call.
        chooser.reinitialize(filePath);
    }

    /**
     * Callback given to PermissionUtils. It has only a granted method, so a denial runs nothing in
     * this fragment.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
    }
}
