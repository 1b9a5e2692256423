/*
 * Shows saved snapshot images in a ViewPager and lets the user place text stickers over an editing
 * area, restyle them with a color or font picker, and save the composed area as a new snapshot. On
 * creation it fills savedPaths with every file in a snapshot folder under external storage, and
 * that list backs the pager adapter. Saving appends the new file's path, refreshes the adapter and
 * jumps to the last page. Each text entry confirmed in a dialog adds a TextStickerView to the
 * background layout and becomes the current sticker that later color and font picks restyle. The
 * color and font lists share one RecyclerView, toggled by two flags.
 */
package com.user.lmkplayer.Activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.TextStickerView;
import com.user.lmkplayer.adapters.ColorPickerAdapter;
import com.user.lmkplayer.adapters.FontAdapter;
import com.user.lmkplayer.callback.OnPositionChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditImageActivity extends AppCompatActivity {

    private RelativeLayout textLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout sizeLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout saveLayout;
    private RelativeLayout rotateLayout;
    private RelativeLayout backgroundLayout;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private ColorPickerAdapter colorAdapter;
    private FontAdapter fontAdapter;
    /**
     * Colors from the color_list array resource. A color picker position indexes directly into
     * this array.
     */
    private int[] colorList;
    private Typeface selectedTypeface;

    /**
     * The most recently created sticker. Color and font changes and the save step act on this
     * sticker only.
     */
    private TextStickerView textSticker;
    private LinearLayout viewLayout;
    private SharedPreferences preferences;
    private int themeColor;
    /**
     * The last snapshot saved in this session. It is null until the first save, and the share
     * button checks for that.
     */
    private File savedFile;
    /**
     * The last text confirmed in the editor dialog. An empty value makes the color and font
     * pickers do nothing.
     */
    private String textInput;
    private int selectedColor;

    /**
     * Records which list the shared RecyclerView shows. After any click at most one flag is true,
     * because showing one list clears the other flag.
     */
    private boolean colorListShown;
    private boolean fontListShown;

    /**
     * Absolute paths shown by the pager, in page order. onCreate replaces this with the folder
     * listing when the folder exists, and each save appends a path.
     */
    private List<String> savedPaths = new ArrayList<>();
    /**
     * View ids given to stickers, starting at 1000 and increased by one per sticker.
     */
    private int nextStickerId = 1000;
    /**
     * Base names of asset fonts, loaded by appending .ttf. A font adapter position indexes into
     * this array.
     */
    private String[] fontNames = {"AlexBrush-Regular", "Capture_it", "Capture_it_2", "FFF_Tusj", "OpenSans-Bold",
            "OpenSans-BoldItalic", "OpenSans-Italic", "OpenSans-Regular", "OpenSans-Semibold",
            "OpenSans-SemiboldItalic", "Pacifico", "Roboto-Bold", "Roboto-BoldItalic", "Roboto-Italic", "Roboto-Light",
            "Roboto-LightItalic", "Roboto-Regular", "Roboto-Thin", "Roboto-ThinItalic", "RobotoCondensed-Bold",
            "RobotoCondensed-Italic", "RobotoCondensed-Regular", "SEASRN__"};

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size. The background drawable is
     * drawn first, or plain white if there is none, and then the view and its children are drawn
     * on top. The view must already be laid out with a nonzero size, because createBitmap rejects
     * zero dimensions.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Get the background drawable from the layout
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE); // If no background, use white as default
        }

        view.draw(canvas); // Draw the view itself on top of the background
        return bitmap;
    }

    /**
     * Restyles only the current sticker, and only when the last entered text was non-empty.
     */
    private void applyTypeface(int color, Typeface typeface){
        if (textInput != null && !textInput.equals("")) {
            textSticker.setColorAndTypeface(color, typeface);
        }
    }

    /**
     * Clears the selection on each TextStickerView that is a direct child of the background
     * layout. Other children are skipped.
     */
    private void deselectAllStickers() {
        for (int i = 0; i < backgroundLayout.getChildCount(); i++) {
            if (backgroundLayout.getChildAt(i) instanceof TextStickerView) {
                ((TextStickerView) backgroundLayout.getChildAt(i)).deselect();
            }
        }
    }

    /**
     * Must run before onCreate attaches any listener, because every listener uses these fields.
     */
    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.mylist);
        textLayout = (RelativeLayout) findViewById(R.id.textLayout);
        sizeLayout = (RelativeLayout) findViewById(R.id.sizeLayout);
        backgroundLayout = (RelativeLayout) findViewById(R.id.laybg);
        colorLayout = (RelativeLayout) findViewById(R.id.colorLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        saveLayout = (RelativeLayout) findViewById(R.id.saveLayout);
        rotateLayout = (RelativeLayout) findViewById(R.id.rotateLayout);
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_right, R.anim.right_in);
        super.onBackPressed();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        pagerAdapter = new ImagePagerAdapter(this);
        viewLayout = (LinearLayout) findViewById(R.id.viewLayout);

        Intent intent = getIntent();
        // A snapshot folder under external storage. If it does not exist, savedPaths stays the
        // empty list from its initializer and the pager starts with no pages.
        File directory = new File(Environment.getExternalStorageDirectory().toString() + "/LA Player/Snapshots");

        if (directory.exists()) {
            savedPaths = new ArrayList<>();
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    savedPaths.add(file.getAbsolutePath());
                }
            }
        }
        // The start page index from the intent, defaulting to 0.
        int pos = intent.getIntExtra(getString(R.string.image_path), 0);
        colorList = getResources().getIntArray(R.array.color_list);

        findViews();

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pos);


        recyclerView.setVisibility(View.GONE);
        List<Integer> colors = new ArrayList<>();
        List<String> fonts = new ArrayList<>();

        for (int color : colorList) colors.add(color);
        fonts.addAll(Arrays.asList(fontNames));

        fontAdapter = new FontAdapter(this, fonts, fontNames);
        colorAdapter = new ColorPickerAdapter(this, colorList);

        // Any touch on the pager clears sticker selection. Returning false lets the pager still
        // handle the swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deselectAllStickers();
                return false;
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order matters: the sticker is deselected, then the layout is captured, and
                // only after the save is the sticker removed. The text ends up in the saved bitmap
                // but is not left on the editing area.
                if (textSticker != null) {
                    textSticker.deselect();
                }
                Bitmap bitmap = captureView(backgroundLayout);
                savedFile = MediaUtils.saveSnapshot(bitmap);
                // The new path goes at the end, so after notifyDataSetChanged the last page,
                // savedPaths.size() - 1, is the new snapshot. For example, with 3 earlier
                // snapshots the pager jumps to page 3 without animation.
                savedPaths.add(savedFile.getAbsolutePath());
                pagerAdapter.notifyDataSetChanged();


                viewPager.setCurrentItem(savedPaths.size() - 1, false);
                backgroundLayout.removeView(textSticker);
                // The confirmation dialog reuses the file-found layout with a success message and
                // the theme gradient. Its close area only dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(EditImageActivity.this, R.style.Theme_Sphinx_Dialog_Alert);
                View view = getLayoutInflater().inflate(R.layout.alert_file_found, null);
                RelativeLayout closeDialog  = (RelativeLayout) view.findViewById(R.id.ok_dialog);
                TextView textView = (TextView) view.findViewById(R.id.textViewPlus2);
                textView.setText(getString(R.string.save_success));
                view.setBackground(MediaUtils.createFlatGradientDrawable(themeColor));

                builder.setView(view);

                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a save made in this session. It sends the last saved file as a
                // file Uri with a JPEG type; with nothing saved it shows the save error toast.
                if (savedFile != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
                    startActivity(intent);
                } else {
                    Toast.makeText(EditImageActivity.this, getString(R.string.error_save), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rotate button first shows an explanatory dialog, and the orientation changes
                // only when the dialog's close area is tapped.
                AlertDialog.Builder builder = new AlertDialog.Builder(EditImageActivity.this, R.style.Theme_Sphinx_Dialog_Alert);
                View view = getLayoutInflater().inflate(R.layout.alert_file_found, null);
                RelativeLayout closeDialog  = (RelativeLayout) view.findViewById(R.id.ok_dialog);
                TextView textView = (TextView) view.findViewById(R.id.textViewPlus2);
                textView.setText(getString(R.string.rotate_effect));

                view.setBackground(MediaUtils.createFlatGradientDrawable(themeColor));
                builder.setView(view);

                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                closeDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Toggles the requested orientation: landscape becomes portrait, and any
                        // other value becomes landscape.
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                });
            }
        });

        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the text editor hides any picker list that is open.
                recyclerView.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(EditImageActivity.this, R.style.Theme_Sphinx_Dialog_Alert);
                View view = getLayoutInflater().inflate(R.layout.alert_label_editor, null);
                RelativeLayout okDialog  = (RelativeLayout) view.findViewById(R.id.ok_dialog);
                RelativeLayout cancelDialog  = (RelativeLayout) view.findViewById(R.id.cancel_dialog);
                // The theme color is worked out as in onResume: black in night mode, and otherwise
                // the stored theme color with black as the default.
                preferences = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
                themeColor = preferences.getBoolean(getString(R.string.is_night_mode), false) ? getResources().getColor(R.color.app_black)
                        : preferences.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
                view.setBackground(MediaUtils.createFlatGradientDrawable(themeColor));

                builder.setView(view);
                final EditText editText = (EditText) view.findViewById(R.id.edit_text);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                okDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Each confirmed entry resets the color to white and the font to the first
                        // font name. A new sticker therefore starts with the default style,
                        // whatever was picked before.
                        textInput = editText.getText().toString();
                        selectedColor = getResources().getColor(R.color.app_white);
                        selectedTypeface = Typeface.createFromAsset(getAssets(), fontNames[0] + ".ttf");
                        // Empty text creates no sticker, but textInput is still overwritten. Later
                        // color and font picks are then ignored until non-empty text is entered
                        // again.
                        if (textInput != null && !textInput.equals("")) {
                            textSticker = new TextStickerView(EditImageActivity.this, textInput, selectedColor, selectedTypeface);
                            backgroundLayout.addView(textSticker);
                            // Each sticker gets a unique id from the counter and becomes the
                            // current textSticker. Earlier stickers stay in the layout but are no
                            // longer restyled.
                            textSticker.setId(nextStickerId++);


                            textSticker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping any sticker clears the selection on all stickers in
                                    // the layout.
                                    deselectAllStickers();
                                }
                            });
                        }
                    }
                });

                cancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        colorAdapter.setSelectionListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                if (textInput != null && !textInput.equals("")) {
                    // The picker position maps into colorList, and the current font is kept.
                    selectedColor = colorList[position];
                    applyTypeface(selectedColor, selectedTypeface);
                }
            }
        });

        fontAdapter.setSelectionListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                if (textInput != null && !textInput.equals("")) {
                    // The picker position maps into fontNames. The matching .ttf asset is loaded
                    // again on every pick, and the current color is kept.
                    selectedTypeface = Typeface.createFromAsset(getAssets(), fontNames[position] + ".ttf");
                    applyTypeface(selectedColor, selectedTypeface);
                }
            }
        });

        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click gives the shared RecyclerView a fresh horizontal layout and the color
                // adapter. The flag then decides whether to hide or show the list, and showing
                // clears the font flag so the next font click shows the font list instead of
                // hiding it.
                RecyclerView.LayoutManager horizontalLayoutManager =
                        new LinearLayoutManager(EditImageActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(horizontalLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(colorAdapter);
                if (colorListShown) {
                    recyclerView.setVisibility(View.GONE);
                    colorListShown = false;
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    colorListShown = true;
                    fontListShown = false;
                }
            }
        });

        sizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same toggle as the color list, but the fonts are laid out as a two-row
                // horizontal grid.
                RecyclerView.LayoutManager fontGridLayoutManager =
                        new GridLayoutManager(EditImageActivity.this, 2, GridLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(fontGridLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(fontAdapter);
                if (fontListShown) {
                    recyclerView.setVisibility(View.GONE);
                    fontListShown = false;
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    fontListShown = true;
                    colorListShown = false;
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission replies go to PermissionHelper after the default handling.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        // Works out the theme color: black in night mode, and otherwise the stored theme color
        // with black as the default. The save and rotate dialogs use this value for their
        // backgrounds.
        preferences = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        boolean isNightMode = preferences.getBoolean(getString(R.string.is_night_mode), false);
        if (isNightMode) {
            themeColor = getResources().getColor(R.color.app_black);
        } else {
            themeColor = preferences.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        }
        viewLayout.setBackground(MediaUtils.createGradientDrawable(themeColor));
        super.onResume();
    }

    /**
     * Reads savedPaths from the enclosing activity, so the page count and contents follow that
     * list. Code that changes the list must call notifyDataSetChanged, as the save handler does.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;

        private LayoutInflater inflater;

        ImagePagerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return savedPaths.size();
        }


        private ImageView imageView;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View imageLayout = inflater.inflate(R.layout.pager_item, container, false);

            imageView = (ImageView) imageLayout.findViewById(R.id.imageView);

            // Decodes the full image file at this page's path each time the page is created.
            imageView.setImageBitmap(BitmapFactory.decodeFile(savedPaths.get(position)));
            container.addView(imageLayout);

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page root view that instantiateItem returned and added.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is identified by its own root view.
            return view == object;
        }
    }
}
