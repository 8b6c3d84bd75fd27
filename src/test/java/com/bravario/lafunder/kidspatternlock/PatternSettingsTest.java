/*
 * Robolectric tests of the pattern settings page and the wallpaper flow, run with native graphics
 * so drawn pixels and decoded pictures are real. Each colour item opens a picker dialog. The test
 * moves its hue slider and confirms, then checks the stored preferences, the swatch, the
 * background of CreateChangePattern and the pixels its PatternView draws. The wallpaper tests feed
 * a generated JPEG through the pick result and confirm or cancel it in WallpaperSet. They then
 * check the files in the wallpaper directory, the pic preference and the picture a new Locko
 * shows, with MediaStoreDecodes letting the picked bytes be decoded for real.
 */
package com.bravario.lafunder.kidspatternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.eftimoff.patternview.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternSettingsTest extends AppTestBase {

    /**
     * This is the preferences file the app stores its settings in, and the assertions read it
     * back.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.pref, Context.MODE_PRIVATE);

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
        // The dialog's content view holds one layout of controls; child 1 is used as the hue
        // slider and child 4 as the button that confirms the pick.
        ViewGroup sliders = (ViewGroup) layout.getChildAt(0);
        ((SeekBar) sliders.getChildAt(1)).setProgress(hue);
        sliders.getChildAt(4).performClick();
        assertFalse(dialog.isShowing());
        // The expected value is the same hue at full saturation and value; for example, hue 120
        // gives opaque green, 0xFF00FF00.
        return Color.HSVToColor(new float[]{hue, 1, 1});
    }

    @Test
    public void pickedColoursAreStoredAndDrawnByThePatternView() {
        MainActivity activity = startOnPatternPage();
        // Hues 0, 120, 240 and 60 give red, green, blue and yellow, so each assertion can tell
        // which item's colour it sees.
        int circle = pick(activity, R.id.circle, 0);
        int pat = pick(activity, R.id.pat, 120);
        int dot = pick(activity, R.id.dot, 240);
        int back = pick(activity, R.id.color, 60);
        assertEquals(circle, prefs.getInt(Constants.circle, 0));
        assertEquals(pat, prefs.getInt(Constants.pat, 0));
        assertEquals(dot, prefs.getInt(Constants.dot, 0));
        assertEquals(back, prefs.getInt(Constants.color, 0));
        // The dot item's swatch is repainted with the colour just chosen.
        assertEquals(dot, ((ColorDrawable) activity.findViewById(R.id.dot).getBackground()).getColor());

        CreateChangePattern lock = Robolectric.buildActivity(CreateChangePattern.class).setup().get();
        // A newly built CreateChangePattern reads the stored background colour into its parent
        // view.
        assertEquals(back, ((ColorDrawable) lock.findViewById(R.id.parent).getBackground()).getColor());
        PatternView patternView = (PatternView) lock.findViewById(R.id.haha);
        Patterns.draw(patternView, Patterns.L_SHAPE);
        Bitmap bitmap = Bitmap.createBitmap(patternView.getWidth(), patternView.getHeight(), Bitmap.Config.ARGB_8888);
        patternView.draw(new Canvas(bitmap));
        // Patterns.draw uses a 5 by 5 grid. At 500 px a cell is 100 px, so (50,50) is the centre
        // of cell 000-000, where the dot is drawn. Point (83,50) lies on that cell's circle, and
        // (50,100) lies on the path running down to cell 001-000.
        int cell = patternView.getWidth() / 5;
        assertEquals(dot, bitmap.getPixel(cell / 2, cell / 2));
        assertEquals(circle, bitmap.getPixel(cell / 2 + cell / 3, cell / 2));
        assertEquals(pat, bitmap.getPixel(cell / 2, cell));
    }

    @Test
    @Config(shadows = MediaStoreDecodes.class)
    public void eachPickedWallpaperIsConfirmedShownAndCleared() throws Exception {
        MainActivity activity = startOnPatternPage();
        // Per the assertions below, a confirmed picture sits in this directory under imageName,
        // and the pending copy under tempImageName is gone.
        File wallpapers = new File(activity.getFilesDir(), "wallpaper");
        // Two rounds with different widths show that the second confirmed picture replaces the
        // first, rather than the first being kept.
        for (int width : new int[]{40, 60}) {
            activity.findViewById(R.id.pic).performClick();
            Intent pickIntent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
            // Each round uses its own content Uri, and the shadow content resolver serves the JPEG
            // bytes registered for it.
            Uri picked = Uri.parse("content://media/external/images/media/" + width);
            shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(width)));
            // Delivering RESULT_OK with the picked Uri is what makes MainActivity start the
            // confirmation intent read next.
            shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));

            Intent confirm = shadowOf(activity).getNextStartedActivity();
            // The confirmation intent is handed to a new WallpaperSet. The width of the picture it
            // shows proves it is this round's picture.
            WallpaperSet wallpaperSet = Robolectric.buildActivity(WallpaperSet.class, confirm).setup().get();
            assertEquals(width, shownWidth((ImageView) wallpaperSet.findViewById(R.id.image)));
            wallpaperSet.findViewById(R.id.ok).performClick();
            assertTrue(wallpaperSet.isFinishing());
            assertTrue(prefs.getBoolean(Constants.pic, false));
            assertTrue(new File(wallpapers, Constants.imageName).exists());
            assertFalse(new File(wallpapers, Constants.tempImageName).exists());
            // A lock screen started after the confirmation must show the same picture.
            assertEquals(width, shownWidth(lockScreenPicture()));
        }

        activity.findViewById(R.id.clear).performClick();
        // The default of true makes the assertion fail unless false was actually stored.
        assertFalse(prefs.getBoolean(Constants.pic, true));
    }

    @Test
    public void cancelledWallpaperKeepsTheLiveOne() throws Exception {
        // A pending picture is written straight to disk, as if a pick had just happened, without
        // going through MainActivity.
        File wallpapers = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wallpaper");
        wallpapers.mkdirs();
        File temp = new File(wallpapers, Constants.tempImageName);
        Files.write(temp.toPath(), jpeg(40));
        WallpaperSet wallpaperSet = Robolectric.buildActivity(WallpaperSet.class).setup().get();
        wallpaperSet.findViewById(R.id.cancel).performClick();
        assertFalse(temp.exists());
        // The default of false means cancelling must not have turned pic on.
        assertFalse(prefs.getBoolean(Constants.pic, false));
    }

    /** A small picture of the given width, as the gallery would hand it over. */
    static byte[] jpeg(int width) {
        // Only the width varies between calls, since the width is the value the tests compare.
        Bitmap image = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The width of the picture the view shows, once AQuery has loaded it. */
    static int shownWidth(ImageView image) throws InterruptedException {
        // Polls at most 100 times at 20 ms each, about two seconds, idling the main looper so
        // results posted back to it are delivered. If no drawable arrives, the cast on the next
        // line fails the test.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    /** The picture view of a newly started lock screen. */
    private static ImageView lockScreenPicture() {
        Locko locko = Robolectric.buildActivity(Locko.class).setup().get();
        // The picture is looked up among the views the window manager holds, not in the activity's
        // own layout.
        ShadowWindowManagerImpl windowManager = Shadow.extract(locko.getSystemService(Context.WINDOW_SERVICE));
        // Earlier lock screens keep their windows, so the newest picture is the last one found.
        ImageView picture = null;
        for (View window : windowManager.getViews()) {
            ImageView image = (ImageView) window.findViewById(R.id.image);
            if (image != null) picture = image;
        }
        return picture;
    }

    /**
     * Robolectric answers MediaStore.Images.Media.getBitmap with a blank bitmap whatever the Uri
     * holds; this hands the call to Android's own code, which decodes the picked picture.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaStoreDecodes {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // The reflector with @Direct calls the framework's real method and skips the shadow
            // that would return a blank bitmap.
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri);
        }
    }
}
