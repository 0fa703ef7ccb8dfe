/*
 * Runs a photo editing screen. The image from the "resultURI" extra, or later one taken through
 * the picker and cropper, is filtered by a hidden full-size GL surface, and the rendered result is
 * shown in touchView. The chosen frame sits in imageViewFrame, and stickers and text pieces are
 * added to sticker_view. Five AsyncTasks started in onCreate read fonts, patterns, stickers and
 * frames from assets and build the effect groups, handing the results to EffectConfigs, static
 * lists and UI-thread fields. Toolbar clicks open one panel at a time, often behind an
 * interstitial ad whose listener decides what runs after it closes. Saving writes sticker_view to
 * a file whose path goes into the static savedPath, which the viewer and wallpaper steps then
 * read.
 */
package com.draronor.landscape.gogglephotoframes.pv4.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.draronor.adsconfig.AdsHelper;
import com.draronor.adsconfig.AnalyticsHelper;
import com.draronor.adsconfig.AppController;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.adapters.EffectsAdapter;
import com.draronor.landscape.gogglephotoframes.pv4.adapters.FrameAdapter;
import com.draronor.landscape.gogglephotoframes.pv4.adapters.SubEffectsAdapter;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.StartFragment;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.TextFragment;
import com.draronor.landscape.gogglephotoframes.pv4.utils.FileUtils;
import com.draronor.landscape.gogglephotoframes.pv4.utils.PermissionUtils;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.RecyclerItemClickListener;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.StickerTouchListener;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.TextEditCallback;
import com.draronor.landscape.gogglephotoframes.pv4.sticker.StickerItem;
import com.draronor.landscape.gogglephotoframes.pv4.sticker.StickerUtils;
import com.draronor.landscape.gogglephotoframes.pv4.sticker.StickerView;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;
import com.draronor.landscape.gogglephotoframes.pv4.utils.FrameUtils;
import com.draronor.landscape.gogglephotoframes.pv4.views.BackAwareEditText;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * Handles the toolbar clicks itself, receives picked images from the image chooser as its
 * listener, and receives finished text from TextFragment through TextEditCallback.onTextDone.
 */
public class FramesActivity extends BaseActivity implements View.OnClickListener, ImageChooserListener, TextEditCallback {

    /**
     * Path of the last file written by saveImage. It is null before any save and after a save that
     * could not create a file. Because it is static, onCreate resets it, and the viewer launch,
     * the wallpaper result and loadResultBitmap all read it after a save.
     */
    private static String savedPath;
    /**
     * Filled on a background thread by loadStickers: the category names from StickerUtils, then
     * one asset list for each category whose group loaded without an IOException.
     */
    public static ArrayList<String> stickerCategories;
    public static ArrayList<ArrayList<String>> stickerGroups;
    /**
     * Holds the stickers and text pieces and is written to disk by saveImage; hideAllPanels also
     * clears its selection and hides its seekbar.
     */
    private static StickerView sticker_view;
    /**
     * Last sticker added, set by both setSticker and onTextDone.
     */
    private static StickerItem currentSticker;
    /**
     * Position clicked in the effect list. showEffectSub and the sub-effect click handler use it
     * as the group index into filterIndexes.
     */
    private static int selectedEffectIndex;
    /**
     * Asset file names from the frames folder, appended by loadFrames in the same order as
     * frameBitmaps.
     */
    public static final ArrayList<String> frameNames = new ArrayList<>();

    /**
     * Font asset paths with a placeholder entry at index 0, built by listFontAssets and handed to
     * EffectConfigs when LoadFontsTask finishes.
     */
    private final ArrayList<String> fontNames = new ArrayList<>();
    private final ArrayList<String> patternNames = new ArrayList<>();
    /**
     * Effect group names, one for each entry of EffectConfigs.effectNames; position n in the
     * effect list means group n.
     */
    private final ArrayList<String> filterNames = new ArrayList<>();
    /**
     * For each group, the indexes into EffectConfigs.filterConfigs. If group 2 holds [5, 9], its
     * second sub-effect runs filterConfigs[9].
     */
    private final ArrayList<ArrayList<Integer>> filterIndexes = new ArrayList<>();
    /**
     * Resolves images named inside filter configs. loadImage opens the name as an asset and
     * decodes it, returning null when the asset cannot be opened. loadImageOK recycles the bitmap
     * it is given, so a returned bitmap is never kept. It is registered at the end of onCreate.
     */
    private final CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String s, Object o) {
            Log.i("libCGE_java", "Loading file: " + s);
            AssetManager assetManager = getAssets();
            InputStream inputStream;
            try {
                inputStream = assetManager.open(s);
            } catch (IOException e) {
                Log.e("libCGE_java", "Can not open file " + s);
                return null;
            }

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void loadImageOK(Bitmap bitmap, Object o) {
            Log.i("libCGE_java", "Loading bitmap over, you can choose to recycle or cache");
            bitmap.recycle();
        }
    };
    /**
     * Decoded frame overlays. A list position equals the recycler position clicked in the frame
     * panel, and the list is filled only on the UI thread by loadFrames.
     */
    private final ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
    private TextFragment textFragment;
    /**
     * imageViewFrame shows the chosen frame. touchView shows the current filtered result and takes
     * the gestures handled by StickerTouchListener.
     */
    private ImageView imageViewFrame, touchView;
    private LinearLayout layout_frame, layout_effect, layout_effect_sub;
    /**
     * Both point to the most recently loaded image; filteredBitmap is assigned the same object,
     * not a filtered copy.
     */
    private Bitmap filteredBitmap, originalBitmap;
    private View snackbarView;
    private ProgressBar progressBar;
    /**
     * Request code and file path of the pick in progress, kept across recreation through
     * onSaveInstanceState so startImagePicker can rebuild the picker.
     */
    private int pickerRequestCode;
    /**
     * resultUri is the URI string of the image being edited, first from the starting intent and
     * later from the cropper.
     */
    private String pickedPath, resultUri;
    /**
     * imageView renders filters at full size but is kept at alpha 0, so its output reaches the
     * screen only through touchView. imageView2 holds a copy 320 pixels wide and is handed to the
     * effect adapters.
     */
    private ImageGLSurfaceView imageView, imageView2;
    /**
     * Config string of the last chosen sub-effect, which the opacity seekbar applies again with a
     * new intensity. It holds a plain name until a sub-effect is picked.
     */
    private String currentFilter = "filter0";
    /**
     * Replaced by a fresh instance after a failure, and, in the frame and sticker listeners, after
     * dismissal. Code should therefore read this field when it uses it rather than keep a
     * reference.
     */
    private MoPubInterstitial interstitialAd;
    /**
     * Screen size read in onCreate and passed as the desired wallpaper size on the pre-KitKat
     * path.
     */
    private int screenWidth, screenHeight;
    /**
     * Filter intensity control with progress 0 to 250, read as progress / 100.
     */
    private DiscreteSeekBar seekbarOpacity;
    private RecyclerView recyclerViewFrame, recyclerViewEffect, recyclerViewSubEffect;
    private ImageChooserManager imagePicker;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        // The picker is rebuilt from these if the activity is recreated while it is open.
        if (savedInstanceState != null) {
            pickerRequestCode = savedInstanceState.getInt("pickerRequestCode");
            pickedPath = savedInstanceState.getString("pickedPath");
        }
        // The editor takes the whole screen, with the status bar hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The listener set here reacts only to failures. The frame, sticker and save buttons each
        // install their own listener on the ad before showing it.
        interstitialAd = AdsHelper.getInstance(this).createInterstitialAd(this);
        interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // A failed ad is destroyed and replaced by a fresh instance so the next isReady
                // check can succeed. The listener set on the old instance is not carried over.
                interstitial.destroy();
                interstitialAd = AdsHelper.getInstance(FramesActivity.this).createInterstitialAd(FramesActivity.this);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });

        // Defaults to empty so the log call and the Glide load below still get a string. Without
        // extras, getExtras returns null, the getString call throws, and the catch keeps the empty
        // value.
        resultUri = "";
        try {
            resultUri = getIntent().getExtras().getString("resultURI", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AnalyticsHelper.getInstance(getApplicationContext()).logEvent("FrameActivity onCreate");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        progressBar = findViewById(R.id.progress_bar);

        // The progress bar shown here is hidden by LoadFramesTask.afterLoad once the frames are
        // decoded. LoadFiltersTask does no background work and builds the filter lists in its
        // onPostExecute.
        progressBar.setVisibility(View.VISIBLE);
        new LoadFramesTask().execute();
        new LoadFiltersTask().execute();
        // savedPath is static, so a path left over from an earlier editor session is cleared here.
        savedPath = null;

        // Swallow touches on the main layout
        findViewById(R.id.mainLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;

            }
        });

        snackbarView = findViewById(R.id.relsnackbar);
        findViewById(R.id.image_change).setOnClickListener(this);
        findViewById(R.id.imgFrame).setOnClickListener(this);
        findViewById(R.id.imgEffect).setOnClickListener(this);
        findViewById(R.id.imgText).setOnClickListener(this);
        findViewById(R.id.imgSticker).setOnClickListener(this);
        findViewById(R.id.imgSetwall).setOnClickListener(this);
        findViewById(R.id.imgSave).setOnClickListener(this);

        findViewById(R.id.txt_change).setOnClickListener(this);
        findViewById(R.id.txtFrame).setOnClickListener(this);
        findViewById(R.id.txtEffect).setOnClickListener(this);
        findViewById(R.id.txtText).setOnClickListener(this);
        findViewById(R.id.txtSticker).setOnClickListener(this);
        findViewById(R.id.txtSetwall).setOnClickListener(this);
        findViewById(R.id.txtSave).setOnClickListener(this);

        findViewById(R.id.subeffect_imageView).setOnClickListener(this);
        findViewById(R.id.effect_relView).setOnClickListener(this);
        findViewById(R.id.frame_imageView).setOnClickListener(this);

        sticker_view = findViewById(R.id.galleryImageLayout);

        imageViewFrame = findViewById(R.id.imageViewFrame);
        touchView = findViewById(R.id.myTouchView1);

        touchView.setOnTouchListener(new StickerTouchListener(true, true, true, imageViewFrame, sticker_view));
        imageView = findViewById(R.id.imageglsurfaceview);
        Log.e("resultUri", resultUri);
        // The starting image is loaded only once the GL surface exists. The load is posted to the
        // UI thread, where Glide's into must be called.
        imageView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide
                                .with(getApplicationContext())
                                .load(resultUri)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // Same setup as after a crop: both GL views get the image
                                        // with filterConfigs[0] and alpha 0, and touchView shows
                                        // the unfiltered image until an effect is chosen.
                                        if (resource != null) {
                                            originalBitmap = resource;
                                            filteredBitmap = originalBitmap;
                                            imageView.setImageBitmap(filteredBitmap);
                                            imageView.setFilterWithConfig(EffectConfigs.filterConfigs[0]);
                                            imageView.setAlpha(0);
                                            // scaleBitmap keeps the aspect ratio, so a 1600x1200
                                            // image becomes a 320x240 preview for the effect
                                            // thumbnails.
                                            imageView2.setImageBitmap(scaleBitmap(filteredBitmap, 320));
                                            imageView2.setFilterWithConfig(EffectConfigs.filterConfigs[0]);
                                            imageView2.setAlpha(0);
                                            touchView.setImageBitmap(resource);
                                        }
                                    }
                                });
                    }
                });
            }
        });
        imageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        imageView2 = findViewById(R.id.imageglsurfaceview_effect);
        imageView2.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // imageView2 is hidden as soon as its surface exists, before any image
                        // arrives.
                        imageView2.setAlpha(0);
                    }
                });
            }
        });
        imageView2.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        // Each task hands its result over when it finishes: fonts to EffectConfigs.setFontList,
        // patterns to setPatternList, and stickers to the static lists.
        new LoadFontsTask().execute("fonts");
        new LoadPatternsTask().execute("pattern");
        new LoadStickersTask().execute();

        seekbarOpacity = findViewById(R.id.seekbarOpacity);
        seekbarOpacity.setBackgroundColor(getResources().getColor(R.color.black_overlay));
        // With a maximum of 250 and progress starting there, the intensity runs from 0.0 to 2.5
        // and starts at 2.5.
        seekbarOpacity.setMax(250);
        seekbarOpacity.setMin(0);

        seekbarOpacity.setProgress(seekbarOpacity.getMax());
        seekbarOpacity.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                // Worked example: progress 125 gives intensity 1.25. The steps run in order:
                // currentFilter is set again, then the intensity, then the rendered bitmap is read
                // back. touchView is given that bitmap on the UI thread.
                final float intensity = discreteSeekBar.getProgress() / 100.0f;
                imageView.setAlpha(0);
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setAlpha(0);
                        imageView.setFilterWithConfig(currentFilter);
                        imageView.setFilterIntensity(intensity);
                        imageView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                            @Override
                            public void get(final Bitmap bmp) {
                                imageView.setAlpha(0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setAlpha(0);
                                        touchView.setImageBitmap(bmp);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        recyclerViewFrame = findViewById(R.id.recyclerViewFrame);
        recyclerViewEffect = findViewById(R.id.recyclerViewEffect);
        recyclerViewSubEffect = findViewById(R.id.recyclerViewEffectSub);

        final LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager effectLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager effectSubLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFrame.setLayoutManager(frameLayoutManager);
        recyclerViewEffect.setLayoutManager(effectLayoutManager);
        recyclerViewSubEffect.setLayoutManager(effectSubLayoutManager);

        layout_frame = findViewById(R.id.layout_frame);
        layout_effect = findViewById(R.id.layout_effect);
        layout_effect_sub = findViewById(R.id.layout_effect_sub);

        recyclerViewFrame.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The clicked item is nudged one step past the visible edge so the neighbouring
                // item scrolls into view, using the last and first visible positions of the
                // layout manager.
                if (position > frameLayoutManager.findLastVisibleItemPosition() - 1) {
                    recyclerViewFrame.getLayoutManager().scrollToPosition(frameLayoutManager.findLastVisibleItemPosition() + 1);
                } else if (position < frameLayoutManager.findFirstVisibleItemPosition() + 1) {
                    recyclerViewFrame.getLayoutManager().scrollToPosition(frameLayoutManager.findFirstVisibleItemPosition() - 1);
                }
                // The clicked position indexes frameBitmaps directly, which matches the adapter
                // built from the same list. Choosing a frame also hides the opacity seekbar.
                imageViewFrame.setImageBitmap(frameBitmaps.get(position));
                seekbarOpacity.setVisibility(View.GONE);
            }
        }));

        recyclerViewEffect.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An interstitial may be shown through AdsHelper on each effect click, and the
                // panel change below does not wait for it.
                AdsHelper.getInstance(getApplicationContext()).showInterstitialAd(FramesActivity.this);
                if (position > effectLayoutManager.findLastVisibleItemPosition() - 1) {
                    recyclerViewEffect.getLayoutManager().scrollToPosition(effectLayoutManager.findLastVisibleItemPosition() + 1);
                } else if (position < effectLayoutManager.findFirstVisibleItemPosition() + 1) {
                    recyclerViewEffect.getLayoutManager().scrollToPosition(effectLayoutManager.findFirstVisibleItemPosition() - 1);
                }

                // Remembered so the sub-effect handler can map its positions through this group's
                // index list.
                selectedEffectIndex = position;
                showEffectSub();
            }
        }));

        recyclerViewSubEffect.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AdsHelper.getInstance(getApplicationContext()).showInterstitialAd(FramesActivity.this);
                // The progress bar stays visible until the rendered bitmap reaches touchView.
                progressBar.setVisibility(View.VISIBLE);
                if (position > effectSubLayoutManager.findLastVisibleItemPosition() - 1) {
                    recyclerViewSubEffect.getLayoutManager().scrollToPosition(effectSubLayoutManager.findLastVisibleItemPosition() + 1);
                } else if (position < effectSubLayoutManager.findFirstVisibleItemPosition() + 1) {
                    recyclerViewSubEffect.getLayoutManager().scrollToPosition(effectSubLayoutManager.findFirstVisibleItemPosition() - 1);
                }

                if (seekbarOpacity.getVisibility() != View.VISIBLE) {
                    seekbarOpacity.setVisibility(View.VISIBLE);
                }

                // Picking a sub-effect resets the seekbar to its maximum; the new filter itself is
                // set without an intensity call.
                seekbarOpacity.setProgress(seekbarOpacity.getMax());
                seekbarOpacity.setMin(0);
                // Two-step lookup: with selectedEffectIndex 1 and position 3, the config is
                // filterConfigs[filterIndexes.get(1).get(3)].
                currentFilter = EffectConfigs.filterConfigs[filterIndexes.get(selectedEffectIndex).get(position)];
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // imageView still holds the image it was given when loading, never
                        // touchView's current content. A new sub-effect therefore replaces the
                        // previous one instead of being applied on top of it.
                        imageView.setFilterWithConfig(currentFilter);
                        imageView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                            @Override
                            public void get(final Bitmap bmp) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        touchView.setImageBitmap(bmp);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }));

        // From here on, images named by filter configs are loaded through loadImageCallback.
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
    }

    /**
     * The height follows the width ratio in integer arithmetic, rounding down: 1000x750 scaled to
     * width 320 gives 750*320/1000 = 240. Filtering is off, so pixels are picked rather than
     * blended.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {
        int width = bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, wantedWidth, bitmap.getHeight() * wantedWidth / width, false);
    }

    /**
     * Finds the first and last columns and rows holding any pixel whose ARGB value is not 0, and
     * crops to them with a margin on the left and top. A fully transparent black pixel is 0, but a
     * transparent pixel with colour bits set counts as content. Pixels are read one at a time, so
     * a large, mostly empty image costs up to width*height getPixel calls for each side.
     */
    private static Bitmap cropTransparentBorders(Bitmap img) {
        int height = img.getHeight();
        int width = img.getWidth();
        int smallX = -1;
        int largeX = -1;
        int smallY = -1;
        int largeY = -1;

        // left border
        for (int i = 0; i < width; i++) {
            // -1 means "not found yet", so an opaque pixel in column 0 stops the scan too; the
            // same applies to the other three bounds.
            if (smallX != -1) {
                break;
            }
            for (int j = 0; j < height; j++) {
                if (img.getPixel(i, j) != 0) {
                    smallX = i;
                    break;
                }
            }
        }

        // right border
        for (int i = width - 1; i >= 0; i--) {
            if (largeX != -1) {
                break;
            }
            for (int j = 0; j < height; j++) {
                if (img.getPixel(i, j) != 0) {
                    largeX = i;
                    break;
                }
            }
        }

        // top border
        for (int i = 0; i < height; i++) {
            if (smallY != -1) {
                break;
            }
            for (int j = 0; j < width; j++) {
                if (img.getPixel(j, i) != 0) {
                    smallY = i;
                    break;
                }
            }
        }

        // bottom border
        for (int i = height - 1; i >= 0; i--) {
            if (largeY != -1) {
                break;
            }
            for (int j = 0; j < width; j++) {
                if (img.getPixel(j, i) != 0) {
                    largeY = i;
                    break;
                }
            }
        }

        // leave some margin on the left and top when there is room for it
        smallX -= 40;
        smallY -= 20;
        // The margin is dropped entirely, not clamped: smallX 30 becomes -10 and then 30 again,
        // while smallX 100 becomes 60. The crop width grows by the margin because it is measured
        // from the new smallX.
        if (smallX < 0) {
            smallX += 40;
        }
        if (smallY < 0) {
            smallY += 20;
        }
        // The crop keeps columns smallX up to and including largeX, and the same for rows. A fully
        // transparent image leaves all four bounds at -1, giving a request at a negative position
        // that createBitmap rejects; onTextDone catches that and falls back to the drawing cache.
        return Bitmap.createBitmap(img, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    /**
     * Whatever drawable arrives, including null from a sticker asset that failed to open, is
     * wrapped and added as given.
     */
    private void setSticker(Drawable sticker) {
        currentSticker = new StickerItem(sticker);
        sticker_view.addSticker(currentSticker);
    }

    /**
     * Deletes a file, or a directory depth-first, and returns true only when everything was
     * removed. The first child that fails stops the walk with false and leaves later children in
     * place. Null, or a path that is neither a file nor a directory, gives false.
     */
    private static boolean deleteDirectory(File dir) {
        if (dir != null) {
            if (!dir.isDirectory()) {
                if (dir.isFile()) {
                    return dir.delete();
                }
            } else {
                String[] children = dir.list();

                for (String child : children) {
                    boolean success = deleteDirectory(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }

                return dir.delete();
            }
        }

        return false;
    }

    /**
     * Saves the current composition without opening the viewer, then decodes that file at
     * ARGB_8888; only the pre-KitKat wallpaper path uses it.
     */
    private Bitmap loadResultBitmap() {
        saveImage(true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(savedPath, options);
    }

    /**
     * Adds a placeholder entry, then one dir/name path per asset, such as fonts/a.ttf. If listing
     * throws, nothing is added, not even the placeholder.
     */
    private void listFontAssets(String dir) {
        try {
            String[] fileList = getAssets().list(dir);
            fontNames.add("");

            if (fileList.length > 0) {
                for (String s : fileList) {
                    fontNames.add(dir + "/" + s);
                }
            }
        } catch (IOException e) {
        }
    }

    private void listAssetFiles(String dir, ArrayList<String> list) {
        try {
            String[] fileList = getAssets().list(dir);

            if (fileList.length > 0) {
                for (String s : fileList) {
                    list.add("file:///android_asset/" + dir + "/" + s);
                }
            }
        } catch (IOException e) {
        }
    }

    private void loadFrames() {
        // Decoded here, off the UI thread, and added to frameBitmaps on the UI thread, where the
        // frame panel reads it.
        final ArrayList<Bitmap> loaded = new ArrayList<>();
        try {
            String[] fileList = getAssets().list("frames");

            if (fileList.length > 0) {
                for (String s : fileList) {
                    // This runs on the LoadFramesTask worker thread, so frameNames is appended
                    // from there, not from the UI thread.
                    Bitmap bitmap = FrameUtils.loadBitmap(this, s);
                    loaded.add(bitmap);
                    frameNames.add(s);
                }
            }
        } catch (IOException e) {
        }
        // This runnable is queued before the task posts its own result, so frameBitmaps is filled
        // before afterLoad hides the progress bar.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frameBitmaps.addAll(loaded);
            }
        });
    }

    /**
     * Builds one Integer list per effect name from getFilterConfig, so filterNames and
     * filterIndexes end with the same length and position n of the effect list selects group n.
     */
    private void initFilters() {
        filterNames.addAll(Arrays.asList(EffectConfigs.effectNames));

        for (int i = 0; i < filterNames.size(); i++) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int j : getFilterConfig(i)) {
                list.add(j);
            }

            filterIndexes.add(list);
        }
    }

    /**
     * Only indexes 0 to 7 have their own groups. Any other index, such as a ninth effect name,
     * falls back to effectGroup0.
     */
    private int[] getFilterConfig(int index) {
        switch (index) {
            case 0:
                return EffectConfigs.effectGroup0;
            case 1:
                return EffectConfigs.effectGroup1;
            case 2:
                return EffectConfigs.effectGroup2;
            case 3:
                return EffectConfigs.effectGroup3;
            case 4:
                return EffectConfigs.effectGroup4;
            case 5:
                return EffectConfigs.effectGroup5;
            case 6:
                return EffectConfigs.effectGroup6;
            case 7:
                return EffectConfigs.effectGroup7;
            default:
                return EffectConfigs.effectGroup0;
        }
    }

    /**
     * Runs on the LoadStickersTask worker thread. A category whose group throws IOException is
     * logged and gets no list, so stickerGroups can end up shorter than stickerCategories.
     */
    private void loadStickers() {
        stickerCategories = StickerUtils.loadCategories(this);
        stickerGroups = new ArrayList<>();

        for (int i = 0; i < stickerCategories.size(); i++) {
            try {
                ArrayList<String> list = StickerUtils.loadGroup(stickerCategories.get(i), this);
                stickerGroups.add(list);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Results are sorted by request and result code. Only the picker and crop branches exclude
     * each other, so the other checks can also fire for the same result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 104 from the viewer only logs the saved path.
        if (resultCode == 104) {
            Log.e("back imgfilePath = ", savedPath);
        }

        // -1 is Activity.RESULT_OK. 291 is the gallery request code and 294 the camera request
        // code. The picker is rebuilt if it was lost, for example after the activity was
        // recreated, from the saved pickerRequestCode and pickedPath.
        if (resultCode == RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            if (imagePicker == null) {
                startImagePicker();
            }

            // submit hands the returned data to the picker, which reports back through
            // onImageChosen or onError.
            imagePicker.submit(requestCode, data);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked, but it is used only when the
            // result is RESULT_OK.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                progressBar.setVisibility(View.VISIBLE);
                Uri resultUri = result.getUri();
                this.resultUri = resultUri.toString();
                Log.e("resultUri", resultUri.toString());
                // Reloads the editing state the same way onCreate does. Any filter chosen earlier
                // is dropped, because imageView starts again from filterConfigs[0]. The progress
                // bar is hidden once the bitmap arrives.
                Glide
                        .with(getApplicationContext())
                        .load(resultUri)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (resource != null) {
                                    originalBitmap = resource;
                                    filteredBitmap = originalBitmap;
                                    imageView.setImageBitmap(filteredBitmap);
                                    imageView.setFilterWithConfig(EffectConfigs.filterConfigs[0]);
                                    imageView.setAlpha(0);
                                    imageView2.setImageBitmap(scaleBitmap(filteredBitmap, 320));
                                    imageView2.setFilterWithConfig(EffectConfigs.filterConfigs[0]);
                                    imageView2.setAlpha(0);
                                    touchView.setImageBitmap(resource);

                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
        // 109 is the request code setAsWallpaper uses for the system crop-and-set screen. On
        // success the bichooser folder in external storage is removed and the saved image opens in
        // ImageViewActivity with request code 104.
        if (requestCode == 109 && resultCode == RESULT_OK) {
            @SuppressWarnings("ResultOfMethodCallIgnored") File file = new File(Environment.getExternalStorageDirectory() + "/bichooser");
            deleteRecursively(file);
            Toast.makeText(getApplicationContext(), "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
            intent.putExtra("fromFrames", true);
            intent.putExtra("imgfilePath", savedPath);
            startActivityForResult(intent, 104);
        }
        // A sticker pick is recognised by result code 101, whatever the request code, and its
        // "result" extra names an asset path that is opened as a Drawable.
        if (resultCode == 101) {
            Drawable d = null;
            try {
                InputStream ims = getAssets().open(data.getStringExtra("result"));
                // load image as Drawable
                d = Drawable.createFromStream(ims, null);
                ims.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            setSticker(d);
        }
    }

    /**
     * Back closes panels before anything else. The sub-effect panel returns to the effect list,
     * while the effect or frame panel closes, and the seekbar hides. With no panel open, a visible
     * text fragment is removed; otherwise a dialog asks before finishing. hideAllPanels also hides
     * the progress bar and drops the sticker selection.
     */
    @Override
    public void onBackPressed() {
        if (layout_frame.getVisibility() == View.VISIBLE || layout_effect.getVisibility() == View.VISIBLE || layout_effect_sub.getVisibility() == View.VISIBLE) {
            if (layout_frame.getVisibility() == View.VISIBLE) {
                layout_frame.setVisibility(View.GONE);
            }
            if (layout_effect_sub.getVisibility() == View.VISIBLE) {
                hideAllPanels();
                showEffects();
            } else if (layout_effect.getVisibility() == View.VISIBLE) {
                layout_effect.setVisibility(View.GONE);
            }
            if (seekbarOpacity.getVisibility() == View.VISIBLE) {
                seekbarOpacity.setVisibility(View.GONE);
            }
        } else {
            if (textFragment == null || !textFragment.isVisible()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Do You Wants to Quite Current Page Editor?");
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.gc();
                        dialog.dismiss();
                        FramesActivity.this.finish();
                    }
                });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.show();
            } else {
                // The text fragment is removed instead of the activity being finished.
                getSupportFragmentManager().beginTransaction().remove(textFragment).commit();
            }
        }
    }

    /**
     * Removes the whole app cache directory, the directory itself included, and ignores any
     * exception. It runs after each text piece is turned into a sticker.
     */
    private static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDirectory(dir);
        } catch (Exception e) {
        }
    }

    /**
     * The pair written here is read back at the top of onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pickerRequestCode", pickerRequestCode);
        outState.putString("pickedPath", pickedPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // interstitialAd may be a replacement created by a failure or dismiss callback, which
        // destroyed the one it replaced.
        interstitialAd.destroy();
        System.gc();
        super.onDestroy();
    }

    /**
     * Handles the toolbar clicks, where each image button and its text label share one case. The
     * three panel close views act as Back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_imageView: {
                onBackPressed();
                break;
            }
            case R.id.effect_relView: {
                onBackPressed();
                break;
            }
            case R.id.subeffect_imageView: {
                onBackPressed();
                break;
            }
            case R.id.image_change:
            case R.id.txt_change: {
                AnalyticsHelper.getInstance(getApplicationContext()).logEvent("FrameActivity onClick image_change");
                AdsHelper.shouldShowAd();
                hideAllPanels();
                // Item 0 asks for camera permission, then storage permission, before takePhoto;
                // item 1 needs only storage permission for pickFromGallery. Below JELLY_BEAN, Take
                // Photo does nothing.
                CharSequence[] items = new CharSequence[]{"Take Photo", "Choose from Image"};
                AlertDialog.Builder builder = new AlertDialog.Builder(FramesActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                View view = findViewById(android.R.id.content);
                                PermissionUtils.requestCameraPermission(FramesActivity.this, view, getString(R.string.permission_camera_rationale), new StartFragment.PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        PermissionUtils.requestStoragePermission(FramesActivity.this, view, getString(R.string.permission_readexternalstorage_rationale), new StartFragment.PermissionCallback() {
                                            @Override
                                            public void onPermissionGranted() {
                                                takePhoto();
                                            }
                                        });
                                    }
                                });

                            }
                        } else {
                            View view = findViewById(android.R.id.content);
                            PermissionUtils.requestStoragePermission(FramesActivity.this, view, getString(R.string.permission_readexternalstorage_rationale), new StartFragment.PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    pickFromGallery();
                                    Log.d("FramesActivity", "onClick: " + PermissionUtils.hasPermissions(FramesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}));
                                }
                            });
                        }
                    }
                });

                builder.show();
                break;
            }
            case R.id.imgFrame:
            case R.id.txtFrame: {
                AnalyticsHelper.getInstance(getApplicationContext()).logEvent("FrameActivity onClick imgFrame");
                AdsHelper.shouldShowAd();
                hideAllPanels();
                // The ad's listener is replaced so that its dismissal opens the frame panel. When
                // no ad is ready, the panel opens at once.
                interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        interstitial.destroy();
                        interstitialAd = AdsHelper.getInstance(FramesActivity.this).createInterstitialAd(FramesActivity.this);
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        // A new ad instance is created after dismissal, because the shown one is
                        // not reused; the shown one is destroyed.
                        interstitial.destroy();
                        interstitialAd = AdsHelper.getInstance(FramesActivity.this).createInterstitialAd(FramesActivity.this);
                        showFrames();
                    }
                });

                if (interstitialAd.isReady()) {
                    interstitialAd.show();
                } else {
                    showFrames();
                }

                break;
            }
            case R.id.imgEffect:
            case R.id.txtEffect: {
                // Effects open immediately. The ad shown here goes through AdsHelper and changes
                // neither interstitialAd nor its listener.
                AdsHelper.getInstance(getApplicationContext()).showInterstitialAd(this);
                AnalyticsHelper.getInstance(getApplicationContext()).logEvent("FrameActivity onClick imgEffect");
                hideAllPanels();
                showEffects();

                break;
            }
            case R.id.imgText:
            case R.id.txtText: {
                AnalyticsHelper.getInstance(getApplicationContext()).logEvent("FrameActivity onClick imgText");
                AdsHelper.shouldShowAd();
                hideAllPanels();
                // A new TextFragment replaces whatever the txt_fragment container holds, and the
                // finished text comes back through onTextDone.
                textFragment = new TextFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.txt_fragment, textFragment).commit();
                break;
            }
            case R.id.imgSticker:
            case R.id.txtSticker: {
                hideAllPanels();
                AdsHelper.shouldShowAd();
                AnalyticsHelper.getInstance(getApplicationContext()).logEvent("FrameActivity onClick imgSticker");
                // StickerActivity starts with request code 101, either after the ad closes or
                // right away. Its pick comes back to onActivityResult under result code 101.
                final Intent stickerIntent = new Intent(this, StickerActivity.class);

                interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        interstitial.destroy();
                        interstitialAd = AdsHelper.getInstance(FramesActivity.this).createInterstitialAd(FramesActivity.this);
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        interstitial.destroy();
                        interstitialAd = AdsHelper.getInstance(FramesActivity.this).createInterstitialAd(FramesActivity.this);
                        startActivityForResult(stickerIntent, 101);
                    }
                });

                if (interstitialAd.isReady()) {
                    interstitialAd.show();
                } else {
                    startActivityForResult(stickerIntent, 101);
                }
                break;
            }
            case R.id.imgSetwall:
            case R.id.txtSetwall: {
                AnalyticsHelper.getInstance(getApplicationContext()).logEvent("FrameActivity onClick imgSetwall");
                // Both wallpaper permissions must already be granted. Otherwise they are requested
                // with code 3, and the wallpaper is not set on this click.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.SET_WALLPAPER_HINTS) == PackageManager.PERMISSION_GRANTED) {
                    AdsHelper.getInstance(getApplicationContext()).showInterstitialAd(this);
                    setAsWallpaper();
                } else {
                    requestWallpaperPermission();
                }
                break;
            }
            case R.id.imgSave:
            case R.id.txtSave: {
                AnalyticsHelper.getInstance(getApplicationContext()).logEvent("FrameActivity onClick imgSave");
                AdsHelper.shouldShowAd();
                // Saving waits for the ad when one is ready, and saveImage(false) opens the viewer
                // once the file is written.
                interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        interstitial.destroy();
                        interstitialAd = AdsHelper.getInstance(FramesActivity.this).createInterstitialAd(FramesActivity.this);
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        saveImage(false);
                    }
                });

                if (interstitialAd.isReady()) {
                    interstitialAd.show();
                } else {
                    saveImage(false);
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the picker after recreation from the saved request code and path. reinitialize
     * gives the manager the path it had before, so submit can process the result.
     */
    private void startImagePicker() {
        imagePicker = new ImageChooserManager(this, pickerRequestCode, false);
        imagePicker.setImageChooserListener(this);
        imagePicker.reinitialize(pickedPath);
    }

    /**
     * choose starts the capture and returns a path, which is kept for onSaveInstanceState.
     * Failures are reported through onError.
     */
    private void takePhoto() {
        pickerRequestCode = ChooserType.REQUEST_CAPTURE_PICTURE;
        imagePicker = new ImageChooserManager(this, pickerRequestCode, false);
        imagePicker.setImageChooserListener(this);

        try {
            pickedPath = imagePicker.choose();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }

    }

    /**
     * Same steps as takePhoto, with the gallery request code.
     */
    private void pickFromGallery() {
        pickerRequestCode = ChooserType.REQUEST_PICK_PICTURE;
        imagePicker = new ImageChooserManager(this, pickerRequestCode, false);
        imagePicker.setImageChooserListener(this);

        try {
            pickedPath = imagePicker.choose();
        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    /**
     * Requests only on Android M and later. When a rationale is due, an indefinite snackbar waits
     * for OK before asking for both permissions with code 3.
     */
    private void requestWallpaperPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SET_WALLPAPER)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SET_WALLPAPER_HINTS)) {
                Snackbar.make(snackbarView, R.string.permission_setwallpaper_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    ActivityCompat.requestPermissions(FramesActivity.this,
                                            new String[]{Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_WALLPAPER_HINTS},
                                            3);
                                }
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SET_WALLPAPER,
                        Manifest.permission.SET_WALLPAPER_HINTS}, 3);
            }
        }
    }

    /**
     * Shows the frame panel with a new adapter over frameBitmaps. While frames are still being
     * decoded, that list may be incomplete.
     */
    private void showFrames() {
        if (layout_frame.getVisibility() != View.VISIBLE) {
            layout_frame.setVisibility(View.VISIBLE);
        }

        FrameAdapter frameAdapter = new FrameAdapter(getApplicationContext(), frameBitmaps);
        recyclerViewFrame.setAdapter(frameAdapter);
    }

    /**
     * The adapter gets the group names and the preview surface imageView2.
     */
    private void showEffects() {
        if (layout_effect.getVisibility() != View.VISIBLE) {
            layout_effect.setVisibility(View.VISIBLE);
        }

        EffectsAdapter effectsAdapter = new EffectsAdapter(getApplicationContext(), filterNames, imageView2);
        recyclerViewEffect.setAdapter(effectsAdapter);
    }

    /**
     * Swaps the effect list for the sub-effect list of selectedEffectIndex and shows the intensity
     * seekbar.
     */
    private void showEffectSub() {
        if (seekbarOpacity.getVisibility() != View.VISIBLE) {
            seekbarOpacity.setVisibility(View.VISIBLE);
        }
        if (layout_frame.getVisibility() == View.VISIBLE) {
            layout_frame.setVisibility(View.GONE);
        }
        if (layout_effect.getVisibility() == View.VISIBLE) {
            layout_effect.setVisibility(View.GONE);
        }
        if (layout_effect_sub.getVisibility() != View.VISIBLE) {
            layout_effect_sub.setVisibility(View.VISIBLE);
        }

        final SubEffectsAdapter subEffectsAdapter = new SubEffectsAdapter(getApplicationContext(), filterIndexes.get(selectedEffectIndex), imageView2);
        recyclerViewSubEffect.setAdapter(subEffectsAdapter);
    }

    /**
     * Closes every panel and the progress bar, drops the sticker selection and hides
     * sticker_view's own seekbar; each visibility is changed only when needed.
     */
    private void hideAllPanels() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (layout_frame.getVisibility() == View.VISIBLE) {
            layout_frame.setVisibility(View.GONE);
        }
        if (layout_effect.getVisibility() == View.VISIBLE) {
            layout_effect.setVisibility(View.GONE);
        }
        if (layout_effect_sub.getVisibility() == View.VISIBLE) {
            layout_effect_sub.setVisibility(View.GONE);
        }
        if (seekbarOpacity.getVisibility() == View.VISIBLE) {
            seekbarOpacity.setVisibility(View.GONE);
        }
        if (sticker_view.getHandlingSticker() != null) {
            sticker_view.setHandlingSticker(null);
        }
        if (sticker_view.getseekbar() != null && sticker_view.getseekbar().getVisibility() == View.VISIBLE) {
            sticker_view.getseekbar().setVisibility(View.GONE);
        }
    }

    /**
     * Turns the finished text into a sticker. The cursor is hidden first so it is not drawn. The
     * view is drawn into a bitmap and trimmed; on any failure, the drawing cache built above is
     * used untrimmed. Afterwards the cache and cursor are restored, the app cache is cleared, and
     * the fragment is removed if still visible.
     */
    @Override
    public void onTextDone(BackAwareEditText editText) {
        editText.setCursorVisible(false);
        editText.setDrawingCacheEnabled(true);
        editText.buildDrawingCache();
        Bitmap bitmap = null;
        try {
            bitmap = cropTransparentBorders(captureView(editText));
        } catch (Exception e) {
            bitmap = editText.getDrawingCache();
            e.printStackTrace();
        }
        Drawable d = new BitmapDrawable(getResources(), bitmap);
        currentSticker = new StickerItem(d);
        sticker_view.addSticker(currentSticker);
        editText.destroyDrawingCache();
        editText.setDrawingCacheEnabled(false);
        editText.setCursorVisible(true);
        clearCache(this);
        if (textFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(textFragment).commit();
        }
    }

    /**
     * Draws the view at its measured size into an ARGB_8888 bitmap. A view measured at zero width
     * or height makes createBitmap throw, which onTextDone catches.
     */
    private static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * From KitKat on, the composition is saved and handed to the system crop-and-set screen with
     * request code 109, and onActivityResult finishes the step. Earlier versions set the saved
     * bitmap directly and suggest the screen size.
     */
    private void setAsWallpaper() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                saveImage(true);
                Intent intentWall = null;
                // savedPath is a plain absolute path, so parsing it and calling getPath gives the
                // same path back.
                Uri savedImageURI = Uri.parse(savedPath);
                File savedFile = new File(savedImageURI.getPath());
                Uri inputUri = ImageViewActivity.getImageContentUri(getApplicationContext(), savedFile);
                // The assert is not checked on Android at runtime, so a null URI reaches
                // getCropAndSetWallpaperIntent, which throws; the catch below reports it.
                assert inputUri != null;
                intentWall = myWallpaperManager.getCropAndSetWallpaperIntent(inputUri);
                startActivityForResult(new Intent(intentWall), 109);

            } else {
                myWallpaperManager.setBitmap(loadResultBitmap());
                myWallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
                Toast.makeText(getApplicationContext(), "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            // A failed save leaves savedPath null, and a picture with no media URI gives a null
            // inputUri, which getCropAndSetWallpaperIntent rejects.
            Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Writes the sticker view's content to a new file and records the path in savedPath. With
     * isWallpaperclick false, it also opens ImageViewActivity. If no file can be created, nothing
     * is saved and savedPath is null.
     */
    private void saveImage(boolean isWallpaperclick) {
        // Panels close and the sticker selection is dropped before the file is written.
        hideAllPanels();
        File photoFile = null;
        savedPath = null;
        photoFile = FileUtils.createImageFile(this, AppController.appTitle);
        if (photoFile != null) {
            sticker_view.save(photoFile);
            Toast.makeText(getApplicationContext(), "Image Saved Successfully", Toast.LENGTH_SHORT).show();
            savedPath = photoFile.getAbsolutePath();

            if (!isWallpaperclick) {
                @SuppressWarnings("ResultOfMethodCallIgnored") File file = new File(Environment.getExternalStorageDirectory() + "/bichooser");
                deleteRecursively(file);

                // The viewer receives the saved path, and its result comes back under request code
                // 104.
                Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
                intent.putExtra("fromFrames", true);
                intent.putExtra("imgfilePath", savedPath);
                startActivityForResult(intent, 104);
            }
        }
    }

    /**
     * Removes the children, recursing into directories, then the target itself; deletion results
     * are ignored. A directory whose listing returns null is left in place, and a path that does
     * not exist just gets a delete call that removes nothing.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                return;
            }
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Picker callback: the original file goes to the cropper with guidelines shown, and the crop
     * returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    @Override
    public void onImageChosen(ChosenImage chooserResult) {
        Uri imguri = Uri.parse("file://" + chooserResult.getFilePathOriginal());
        CropImage.activity(imguri)
                .setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    @Override
    public void onImagesChosen(ChosenImages chooserResult) {
    }

    /**
     * The toast is posted with runOnUiThread, so the picker may call this from another thread.
     * takePhoto and pickFromGallery also call it with an exception message.
     */
    @Override
    public void onError(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FramesActivity.this, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * onPreExecute empties both the local and the shared font lists on the UI thread. The worker
     * then fills fontNames, and afterLoad publishes them on the UI thread. For assets fonts/a.ttf
     * and fonts/b.ttf, the list becomes the placeholder, fonts/a.ttf, fonts/b.ttf.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadFontsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return loadFontAssets(params);
        }

        @Override
        protected void onPostExecute(String result) {
            afterLoad(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fontNames.clear();
            EffectConfigs.getFonts().clear();
        }

        protected String loadFontAssets(String... params) {
            listFontAssets(params[0]);
            return null;
        }

        protected void afterLoad(String result) {
            super.onPostExecute(result);
            EffectConfigs.setFontList(fontNames);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadPatternsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return loadPatternAssets(params);
        }

        @Override
        protected void onPostExecute(String result) {
            afterLoad(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            patternNames.clear();
            EffectConfigs.getPatterns().clear();
        }

        protected String loadPatternAssets(String... params) {
            listAssetFiles(params[0], patternNames);
            return null;
        }

        protected void afterLoad(String result) {
            super.onPostExecute(result);
            EffectConfigs.setPatternList(patternNames);
        }
    }

    /**
     * The background step is empty; the task only defers initFilters to a UI-thread onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadFiltersTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return loadFilters(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            afterLoad(result);
        }

        protected Void loadFilters(Void... params) {
            return null;
        }

        protected void afterLoad(Void result) {
            super.onPostExecute(result);
            // Filled here, on the UI thread, where the effect panels read the lists.
            initFilters();
        }
    }

    /**
     * Loads stickers on the worker thread with no completion step, so nothing on screen changes
     * when the static lists become ready.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadStickersTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return loadStickerAssets(params);
        }

        @Override
        protected void onPostExecute(Void s) {
            afterLoad(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void loadStickerAssets(Void... params) {
            loadStickers();
            return null;
        }

        protected void afterLoad(Void s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Shows the progress bar, decodes frames on the worker thread and hides the bar in afterLoad.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadFramesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return loadFrameAssets(params);
        }

        @Override
        protected void onPostExecute(Void s) {
            afterLoad(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Void loadFrameAssets(Void... params) {
            loadFrames();
            return null;
        }

        protected void afterLoad(Void s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
        }
    }
}
