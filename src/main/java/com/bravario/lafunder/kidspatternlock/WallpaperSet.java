package com.bravario.lafunder.kidspatternlock;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;

/**
 * Shows the image PatternSettings saved as the temp wallpaper. Setting it makes it the live
 * wallpaper and turns the picture on; cancelling drops the temp file and keeps the live one.
 */
public class WallpaperSet extends AppCompatActivity implements View.OnClickListener {

    private File tempImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_set);

        // The temp and live wallpapers share this directory, so the rename on OK stays within one
        // folder.
        File imageDirectory = new File(getFilesDir(), "wallpaper");
        tempImageFile = new File(imageDirectory, Constants.tempImageName);

        ImageView imageView = findViewById(R.id.image);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // AQuery keeps the pictures it showed in memory by path, and the temp and live wallpapers
        // keep their paths, so a newly picked one would show the picture before it.
        BitmapAjaxCallback.clearCache();
        // Decoded to the screen width in pixels, so a large photo is not held at full size.
        new AQuery(imageView).id(imageView).image(tempImageFile, metrics.widthPixels);

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                File imageFile = new File(tempImageFile.getParentFile(), Constants.imageName);
                // On Android's file systems the rename replaces a live file of that name. It
                // fails, for example, when the temp file is missing.
                if (tempImageFile.renameTo(imageFile)) {
                    // The picture is switched on only after its file is in place.
                    getSharedPreferences(Constants.pref, Context.MODE_PRIVATE).edit()
                            .putBoolean(Constants.pic, true).apply();
                    Toast.makeText(this, "Lock screen wallpaper set.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Unexpected error.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancel:
                // Cancel leaves the live wallpaper and the saved setting as they were.
                tempImageFile.delete();
                break;
        }
        // Both buttons close the screen, whatever the outcome.
        finish();
    }
}
