package com.bravario.lafunder.kidspatternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.eftimoff.patternview.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternSettingsTest extends AppTestBase {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.perf, Context.MODE_PRIVATE);

    private MainActivity startOnPatternPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        return activity;
    }

    /** Opens the picker from the given item and picks the colour of the given hue at full saturation and value. */
    private static int pick(MainActivity activity, int id, int hue) {
        activity.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup sliders = (ViewGroup) layout.getChildAt(0);
        ((SeekBar) sliders.getChildAt(1)).setProgress(hue);
        sliders.getChildAt(4).performClick();
        assertFalse(dialog.isShowing());
        return Color.HSVToColor(new float[]{hue, 1, 1});
    }

    @Test
    public void pickedColoursAreStoredAndDrawnByThePatternView() {
        MainActivity activity = startOnPatternPage();
        int circle = pick(activity, R.id.circle, 0);
        int pat = pick(activity, R.id.pat, 120);
        int dot = pick(activity, R.id.dot, 240);
        int back = pick(activity, R.id.color, 60);
        assertEquals(circle, prefs.getInt(Constants.circle, 0));
        assertEquals(pat, prefs.getInt(Constants.pat, 0));
        assertEquals(dot, prefs.getInt(Constants.dot, 0));
        assertEquals(back, prefs.getInt(Constants.color, 0));
        assertEquals(dot, ((ColorDrawable) activity.findViewById(R.id.dot).getBackground()).getColor());

        CreateChangePattern lock = Robolectric.buildActivity(CreateChangePattern.class).setup().get();
        assertEquals(back, ((ColorDrawable) lock.findViewById(R.id.parent).getBackground()).getColor());
        PatternView patternView = (PatternView) lock.findViewById(R.id.haha);
        Patterns.draw(patternView, Patterns.L_SHAPE);
        Bitmap bitmap = Bitmap.createBitmap(patternView.getWidth(), patternView.getHeight(), Bitmap.Config.ARGB_8888);
        patternView.draw(new Canvas(bitmap));
        int cell = patternView.getWidth() / 5;
        assertEquals(dot, bitmap.getPixel(cell / 2, cell / 2));
        assertEquals(circle, bitmap.getPixel(cell / 2 + cell / 3, cell / 2));
        assertEquals(pat, bitmap.getPixel(cell / 2, cell));
    }

    @Test
    public void wallpaperIsPickedConfirmedShownAndCleared() throws Exception {
        MainActivity activity = startOnPatternPage();
        activity.findViewById(R.id.pic).performClick();
        Intent pickIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent confirm = shadowOf(activity).getNextStartedActivity();
        WallpaperSet wallpaperSet = Robolectric.buildActivity(WallpaperSet.class, confirm).setup().get();
        File wallpapers = new File(activity.getFilesDir(), "wallpaper");
        assertTrue(new File(wallpapers, Constants.tempImageName).exists());
        wallpaperSet.findViewById(R.id.ok).performClick();
        assertTrue(wallpaperSet.isFinishing());
        assertTrue(prefs.getBoolean(Constants.pic, false));
        assertTrue(new File(wallpapers, Constants.imageName).exists());
        assertFalse(new File(wallpapers, Constants.tempImageName).exists());

        activity.findViewById(R.id.clear).performClick();
        assertFalse(prefs.getBoolean(Constants.pic, true));
    }

    @Test
    public void cancelledWallpaperKeepsTheLiveOne() throws Exception {
        File wallpapers = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wallpaper");
        wallpapers.mkdirs();
        File temp = new File(wallpapers, Constants.tempImageName);
        Files.write(temp.toPath(), jpeg());
        WallpaperSet wallpaperSet = Robolectric.buildActivity(WallpaperSet.class).setup().get();
        wallpaperSet.findViewById(R.id.cancel).performClick();
        assertFalse(temp.exists());
        assertFalse(prefs.getBoolean(Constants.pic, false));
    }

    /** A small picture, as the gallery would hand it over. */
    static byte[] jpeg() {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}
