/*
 * Drives the app from launch into the settings skin list, feeds it a zip built on the spot, and
 * checks what unpacking and choosing a skin do. The setup idles the main looper after each screen
 * change so fragment transactions commit before the container is read. `load` runs `SkinUnzipTask`
 * synchronously and hands its result to `SkinLoadConsumer`, the step that adds a row to the list.
 * One test follows a chosen skin through to a tagged icon; the other feeds an entry whose path
 * goes up out of the skin folder.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import app.intent.contract.Optional;
import app.net.PageHtml;
import app.settings.SettingsCatalogFragment;
import app.skin.ui.SkinImageLoader;
import app.skin.ui.SkinListFragment;
import app.skin.ui.SkinLoadConsumer;
import app.skin.ui.SkinUnzipTask;
import pridelin.blink.AppStart;
import pridelin.blink.MainFrameActivity;
import pridelin.blink.R;
import settings.list.SettingItem;

/** Skins (settings, row 15): a picked .zip is unpacked, listed and chosen; its images replace tagged icons. */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest {
    Activity activity;
    SkinListFragment skins;

    @Before
    public void openSkins() throws Exception {
        // Settings are written before AppStart.launch so the launched app already sees them.
        PageHtml.getSettings().setAgreementState(1);
        PageHtml.getSettings().setRecentUrl("https://example.org/");
        activity = AppStart.launch(null);
        SettingsCatalogFragment.open(((MainFrameActivity) activity).getBrowserFragment());
        // Runs the posted transaction that shows the catalog; without it findFragmentById would
        // find nothing to cast.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsCatalogFragment catalog = (SettingsCatalogFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The click passes only a SettingItem with first argument 15; the view is null and the
        // position is 0.
        catalog.onItemClick2(null, new SettingItem(15, -1, ""), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the container holds the skin list in place of the catalog.
        skins = (SkinListFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** What the document picker hands the screen: a zip holding one entry. */
    Optional load(String zipName, String entry) throws Exception {
        // The zip sits in the cache dir under the given name, so a second call with the same name
        // overwrites it.
        File zip = new File(activity.getCacheDir(), zipName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            // A blank 7 by 7 PNG is streamed straight into the single entry; its width of 7 is
            // what the first test later finds on the icon.
            ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_ARGB), "png", out);
        }
        // Calling call() runs the task on the test thread, so nothing has to be awaited before the
        // consumer gets the result.
        Optional result = (Optional) new SkinUnzipTask(skins, Uri.fromFile(zip)).call();
        new SkinLoadConsumer(skins).accept(result);
        return result;
    }

    @Test
    public void chosenSkinReplacesTheTaggedIcon() throws Exception {
        // The row is named after the zip without its extension: "dark.zip" gives "dark". It lands
        // at index 1 because one row is already listed before any load, as the second test's count
        // of 1 shows.
        assertTrue(load("dark.zip", "ic_search.png").isPresent());
        assertEquals("dark", skins.adapter.getItem(1).name);
        skins.onSkinClicked(1);
        assertEquals("dark", PageHtml.getSettings().getSkin());
        // The search screen's suggestion icon, tagged with its skin name.
        ImageView icon = new ImageView(activity);
        // The icon starts with the built-in drawable, so a 7-pixel-wide bitmap afterwards can only
        // come from the skin.
        icon.setImageResource(R.drawable.svg_search);
        icon.setTag(activity.getString(R.string.oe));
        SkinImageLoader loader = SkinImageLoader.getInstance();
        // Applies whatever skin path the loader now holds, which the click on row 1 set.
        loader.applySkin(icon, loader.skinPath);
        assertEquals(7, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void entryClimbingOutOfTheSkinFolderIsRefused() throws Exception {
        // The entry climbs two folders up; the load must come back empty.
        assertFalse(load("evil.zip", "../../escaped.png").isPresent());
        // Both the folder one level above skinDir and filesDir are checked, so the file landed in
        // neither of them.
        assertFalse(new File(skins.skinDir, "../escaped.png").exists());
        assertFalse(new File(activity.getFilesDir(), "escaped.png").exists());
        // Still only the row present before loading, so the refused zip added nothing.
        assertEquals(1, skins.adapter.getItemCount());
    }
}
