/*
 * Runs the appearance settings screen, where the user picks the circle, path, dot and background
 * colours of the lock pad and chooses or removes a wallpaper picture. Each choice is written to
 * the shared "MyPref" preferences, which Locko reads when it builds its overlay. All colour rows
 * open one ColorPickerDialog; its listener is replaced on each tap, and the tapped row's id picks
 * the preference key. An image pick goes from the gallery through onActivityResult to
 * savePickedImage, which writes a JPEG into the app's files directory and opens WallpaperSet. Like
 * LockSettings, it also hosts a WebView ad panel through static fields.
 */
package com.bravario.lafunder.kidspatternlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.azeesoft.lib.colorpicker.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PatternSettings extends Fragment implements View.OnClickListener {

    @BindView(R.id.circle)
    TextView circle;
    @BindView(R.id.pat)
    TextView pat;
    @BindView(R.id.dot)
    TextView dot;
    @BindView(R.id.color)
    TextView color;
    @BindView(R.id.pic)
    TextView pic;
    @BindView(R.id.clear)
    TextView clear;
    /**
     * Request code matched in onActivityResult to recognise the gallery pick.
     */
    public static final int SELECT_IMAGE_CODE = 101;
    private ColorPickerDialog colorPickerDialog;
    private View view;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Static, so the static show and hide methods act on whichever instance last ran onCreateView.
     */
    public  static  ImageView closeViewButton;
    public   static  WebView mWebView;

    /**
     * Loads the ad page and keeps followed links inside the same WebView.
     */
    public static void initWebViewInterstitial(){
        mWebView.loadUrl("http://bestadbid.com/afu.php?zoneid=YOUR_ZONE_ID");
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    public static void showWebViewInterstitial(){
        Log.e("MEGATAG","webview------------");
        AdsLoaderManager.queue = 9;
        mWebView.setVisibility(View.VISIBLE);
        closeViewButton.setVisibility(View.VISIBLE);
    }
    private static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading in place keeps every link inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }
    public static void unShowWebViewInterstitial(){
        mWebView.setVisibility(View.GONE);
        closeViewButton.setVisibility(View.GONE);
        // Reloads after hiding, so the next show has a fresh page.
        initWebViewInterstitial();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pattern_settings, container, false);
        // Binds the annotated fields; it must run before the listeners and initiateViews below use
        // them.
        ButterKnife.bind(this, view);
        mWebView = view.findViewById(R.id.web_ad_view);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        closeViewButton=view.findViewById(R.id.false_view_button);
        closeViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowWebViewInterstitial();
            }
        });

        initWebViewInterstitial();
        sharedPreferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.apply();

        // Created once and shared by all four colour rows.
        colorPickerDialog = ColorPickerDialog.createColorPickerDialog(getActivity());

        circle.setOnClickListener(this);
        pat.setOnClickListener(this);
        dot.setOnClickListener(this);
        color.setOnClickListener(this);
        pic.setOnClickListener(this);
        clear.setOnClickListener(this);

        initiateViews();

        return view;
    }

    /**
     * Each swatch shows its stored colour, or the resource default when the key is absent.
     */
    private void initiateViews() {
        circle.setBackgroundColor(
                sharedPreferences.getInt("circle", ContextCompat.getColor(getLayoutInflater().getContext(), R.color.circle)));
        pat.setBackgroundColor(
                sharedPreferences.getInt("pat", ContextCompat.getColor(getLayoutInflater().getContext(), R.color.pat)));
        dot.setBackgroundColor(
                sharedPreferences.getInt("dot", ContextCompat.getColor(getLayoutInflater().getContext(), R.color.dot)));
        color.setBackgroundColor(
                sharedPreferences.getInt("color", ContextCompat.getColor(getLayoutInflater().getContext(), R.color.back)));
    }


    private void showColorPicker(final TextView text) {

        // The listener is replaced on every call, so only the row tapped last receives the pick.
        // For example, tapping the path row and choosing red turns that swatch red and stores red
        // under "pat".
        colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color, String hexVal) {
                text.setBackgroundColor(color);

                // onClick passes only the four colour rows, so one of the cases below always sets
                // the key.
                String key = "";
                switch (text.getId()) {
                    case R.id.circle:
                        key = "circle";
                        break;
                    case R.id.pat:
                        key = "pat";
                        break;
                    case R.id.dot:
                        key = "dot";
                        break;
                    case R.id.color:
                        key = "color";
                        break;
                }
                // Locko reads these keys when it next builds its overlay.
                editor.putInt(key, color).apply();
            }
        });
        colorPickerDialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle:
                showColorPicker(circle);
                break;
            case R.id.pat:
                showColorPicker(pat);
                break;
            case R.id.dot:
                showColorPicker(dot);
                break;
            case R.id.color:
                showColorPicker(color);
                break;
            case R.id.pic:
                pickImage();
                break;
            case R.id.clear:
                clearImage();
                break;
        }
    }

    /**
     * Only the flag is turned off; the saved file stays, and Locko falls back to the colour
     * background.
     */
    private void clearImage() {
        editor.putBoolean("pic", false);
        editor.apply();

        Toast.makeText(getActivity(), "Lock screen wallpaper removed.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and is ignored.
        if (requestCode == SELECT_IMAGE_CODE && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            savePickedImage(selectedImage);
        }
    }

    private void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, SELECT_IMAGE_CODE);
    }

    /**
     * Decodes the chosen image through MediaStore and stores it as a quality-80 JPEG at
     * files/wallpaper/wallpaperTemp.jpg, then opens WallpaperSet.
     */
    private void savePickedImage(Uri selectedImage) {
        Bitmap yourSelectedImage = null;
        try {
            yourSelectedImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File imageDirectory = new File(getActivity().getFilesDir(), "wallpaper");
        // Creates the wallpaper directory on first use.
        if (!imageDirectory.exists())
            imageDirectory.mkdirs();
        File newImageFile = new File(imageDirectory, "wallpaperTemp.jpg");
        try (FileOutputStream fos = new FileOutputStream(newImageFile)) {
            yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            // Closing before starting WallpaperSet makes sure the file is fully written first. The
            // second close from try-with-resources has no effect on an already-closed stream.
            fos.close();

            startActivity(new Intent(getActivity(), WallpaperSet.class));
        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.getMessage(), e);
            Toast.makeText(getActivity(), "Unexpected error.", Toast.LENGTH_SHORT).show();
        }
    }


}
