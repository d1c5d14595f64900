/*
 * Checks the media list screen opened from MainActivity's preview thumbnail. Images from
 * DCIM/SmartEye and videos from DCIM/SmartEYE/SmartEye_Video appear on two tabs, newest first, and
 * each row opens or shares its file. setUp brings MainActivity up over the USB tree StandInHost
 * writes. The helpers create dated files, open the list from the intent MainActivity starts, and
 * read its rows.
 */
package com.dradalia.camerafi.file_list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;
import com.dradalia.camerafi.smarteye.StandInHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import unnamed.IdRes;

@RunWith(RobolectricTestRunner.class)
public class MediaFileListActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<MainActivity> ctl;
    MainActivity main;
    File images, videos;

    @Before
    public void setUp() throws Exception {
        CameraFi.DEBUG = true;
        StandInHost.writeUsbTree(tmp.newFolder("usb"));
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        images = new File(dcim, "SmartEye");
        videos = new File(dcim, "SmartEYE/SmartEye_Video");
    }

    @After
    public void tearDown() {
        ctl.pause().stop().destroy();
        MainActivity.camera = new CameraFi();
        // MediaFileListActivity keeps its configuration in static state, so it is reset here along
        // with the shared camera.
        MediaFileListActivity.configure(0, null, null, false, null);
        CameraFi.DEBUG = false;
        System.clearProperty("camerafi.usb.devices");
    }

    /**
     * The assertion fails if the file already exists or its time cannot be set, since the order of
     * rows rests on these times.
     */
    static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        assertTrue(f.createNewFile() && f.setLastModified(modified));
        return f;
    }

    MediaFileListActivity open() {
        main.findViewById(R.id.imageViewPreView).performClick();
        // The list activity is built from the very intent the thumbnail click started, so any
        // extras MainActivity passes reach it.
        MediaFileListActivity list = Robolectric.buildActivity(MediaFileListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static String[] rows(MediaFileListActivity activity) {
        ListView list = activity.findViewById(IdRes.filelist);
        // Only rows the ListView has laid out are counted, which covers the few files used here.
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((TextView) list.getChildAt(i).findViewById(IdRes.text)).getText().toString();
        return names;
    }

    static View row(MediaFileListActivity activity, int position, int id) {
        return ((ListView) activity.findViewById(IdRes.filelist)).getChildAt(position).findViewById(id);
    }

    @Test
    public void listsMediaNewestFirstAndOpensAndSharesThem() throws Exception {
        file(images, "old.jpg", 1_000_000_000_000L);
        File newest = file(images, "new.jpg", 1_700_000_000_000L);
        // A .tmp file is left out although it is the newest, and old.jpg at 1_000_000_000_000 ms
        // follows new.jpg at 1_700_000_000_000 ms.
        file(images, "part.jpg.tmp", 1_800_000_000_000L);
        File video = file(videos, "clip.mp4", 1_000_000_000_000L);
        // A .jpg in the video folder must not show on the video tab.
        file(videos, "clip.jpg", 1_000_000_000_000L);
        MediaFileListActivity activity = open();
        assertArrayEquals(new String[] { "new.jpg", "old.jpg" }, rows(activity));

        row(activity, 0, IdRes.RelativeLayoutItem).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(newest), view.getData());
        assertEquals("image/*", view.getType());

        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] { "clip.mp4" }, rows(activity));
        row(activity, 0, IdRes.mediashare).performClick();
        // Sharing starts a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());
    }

    @Test
    public void showsNotFoundRowWhenEmpty() {
        MediaFileListActivity activity = open();
        // With no files a single row holds the not-found text, and tapping or sharing that row
        // starts no activity.
        assertArrayEquals(new String[] { activity.getString(R.string.image_not_found) }, rows(activity));
        row(activity, 0, IdRes.RelativeLayoutItem).performClick();
        row(activity, 0, IdRes.mediashare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
