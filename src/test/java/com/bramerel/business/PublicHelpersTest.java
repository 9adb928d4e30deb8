package com.bramerel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.bramerel.business.database.AsyncHttpImagesLoader;
import com.bramerel.business.database.AsynImagesLoader;
import com.bramerel.business.database.CallbackImp2;
import com.bramerel.business.database.CallbackImpl;
import com.bramerel.business.database.CallbackImplHttp;
import com.bramerel.business.database.ImageNetLoader;
import com.bramerel.business.tools.FileManagement;
import com.bramerel.business.tools.FileScanner;
import com.bramerel.business.tools.GetCityNetwork;
import com.bramerel.business.tools.GetEXIF;
import com.bramerel.business.tools.GetRefreshImage;
import com.bramerel.business.updatetool.UpdateVersion;
import com.bramerel.business.webconnect.BindingAdminUser;
import com.bramerel.business.webconnect.SendErrorMessage;
import com.bramerel.business.webconnect.UnbindingAdminUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {
    @Rule
    public Platform platform = new Platform();

    private static final String PICTURE = "http://ad-server.example/pictures/store1/a.jpg";

    /** A handler on the main looper that keeps the data of each message it gets. */
    private static Handler collecting(List<Bundle> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.getData());
            }
        };
    }

    /** Keeps each drawable that a loader delivers, null included. */
    private static class Keeper implements AsynImagesLoader.ImageCallback, AsyncHttpImagesLoader.ImageHttpCallback {
        final List<Drawable> got = new ArrayList<>();

        @Override
        public void imageLoaded(Drawable imageDrawable, String imageUrl, boolean reload) {
            got.add(imageDrawable);
        }

        @Override
        public void imageLoaded(Drawable imageDrawable, ImageView img, String imageUrl, boolean reload) {
        }
    }

    /** a.jpg (320x200) with EXIF tags, orientation turned by 90 degrees. */
    private File taggedPicture() throws Exception {
        File picture = new File(platform.getRoot(), "tagged.jpg");
        Files.copy(new File(platform.data, "accounts/store1/a.jpg").toPath(), picture.toPath());
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:06 07:08:09");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.125");
        exif.setAttribute(ExifInterface.TAG_MAKE, "Acme");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "30/1,15/1,3600/100");
        exif.saveAttributes();
        return picture;
    }

    @Test
    public void updateVersionPostsOnlyImportantNewerVersions() throws Exception {
        LoginActivity activity = platform.start(LoginActivity.class, null);
        List<Bundle> got = new ArrayList<>();
        UpdateVersion important = new UpdateVersion(activity, collecting(got));
        important.start();
        important.join();
        Platform.waitFor(() -> got.size() == 1);
        assertEquals("http://www.update-server.example/XM/business.apk", got.get(0).getString("url"));

        File version = new File(platform.data, "XM/pk_business_software_version.xml");
        Files.write(version.toPath(), new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8)
                .replace("<important>true", "<important>false").getBytes(StandardCharsets.UTF_8));
        UpdateVersion minor = new UpdateVersion(activity, collecting(got));
        minor.start();
        minor.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }

    @Test
    public void errorReportIsStoredAndCityIsFound() throws Exception {
        List<Bundle> reported = new ArrayList<>();
        List<Bundle> located = new ArrayList<>();
        new SendErrorMessage(Platform.app(), "crash at start", collecting(reported)).start();
        new GetCityNetwork("30/1,15/1,3600/100", "120/1,9/1,3600/100", collecting(located)).start();
        Platform.waitFor(() -> reported.size() == 1 && located.size() == 1);
        assertTrue(reported.get(0).getBoolean("done"));
        assertTrue(new String(Files.readAllBytes(new File(platform.data, "errors.log").toPath()), StandardCharsets.UTF_8)
                .contains("crash at start"));
        assertEquals("杭州市", located.get(0).getString("city"));
    }

    @Test
    public void fileScannerFindsLargeJpegsInTree() throws Exception {
        File root = platform.newFolder("scan");
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        byte[] large = new byte[102401];
        for (String name : new String[] {"one.jpg", "a/two.JPG", "a/b/three.jpeg", "a/b/four.JPEG", "a/five.png"}) {
            Files.write(new File(root, name).toPath(), large);
        }
        Files.write(new File(root, "a/small.jpg").toPath(), new byte[100]);
        List<String> names = new ArrayList<>();
        for (HashMap<String, Object> found : new FileScanner().getPictureListOnSys(root)) {
            names.add(found.get("name").toString());
        }
        names.sort(null);
        assertEquals(List.of("one.jpg", "three.jpeg", "two.JPG"), names);
    }

    @Test
    public void exifHasFifteenEntries() throws Exception {
        List<String> exif = new GetEXIF(Platform.app()).getEXIF(taggedPicture().getPath(), 0);
        assertEquals(15, exif.size());
        assertEquals("星期一", exif.get(1));
        assertEquals("1/8", exif.get(3));
        assertEquals("Acme", exif.get(7));
        assertEquals("1", exif.get(9));
        assertEquals("30/1,15/1,3600/100", exif.get(12));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void localPicturesAreTurnedByExifAndDelivered() throws Exception {
        String path = taggedPicture().getPath();
        Drawable refreshed = new GetRefreshImage().loadImageFromUrl(path, 200, 320);
        assertEquals(200, refreshed.getIntrinsicWidth());
        assertEquals(320, refreshed.getIntrinsicHeight());

        LoginActivity activity = platform.start(LoginActivity.class, null);
        ImageView view = new ImageView(activity);
        ImageSwitcher switcher = new ImageSwitcher(activity);
        switcher.setFactory(() -> new ImageView(activity));
        AsynImagesLoader loader = new AsynImagesLoader();
        assertNull(loader.loadDrawable(path, 320, 200, new CallbackImp2(view), false));
        Platform.waitFor(() -> view.getDrawable() != null);
        assertEquals(200, view.getDrawable().getIntrinsicWidth());
        CallbackImpl callback = new CallbackImpl(switcher);
        assertNull(loader.loadDrawable(path, 320, 200, callback, true));
        Platform.waitFor(() -> callback.returnBitCache() != null);
        assertEquals(320, callback.returnBitCache().getHeight());
        callback.imageLoaded(null, view, path, false);
        assertEquals(320, callback.returnBitCache().getHeight());

        Keeper missing = new Keeper();
        loader.loadDrawable(path + ".none", 320, 200, missing, false);
        Platform.waitFor(() -> missing.got.size() == 1);
        assertNull(missing.got.get(0));
    }

    @Test
    public void picturesAreLoadedFromTheServer() {
        LoginActivity activity = platform.start(LoginActivity.class, null);
        ImageView view = new ImageView(activity);
        new AsyncHttpImagesLoader().loadDrawable(PICTURE, new CallbackImplHttp(view), false);
        Platform.waitFor(() -> view.getDrawable() != null);
        assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        Keeper missing = new Keeper();
        new AsyncHttpImagesLoader().loadDrawable(PICTURE.replace("a.jpg", "none.jpg"), missing, false);
        Platform.waitFor(() -> missing.got.size() == 1);
        assertNull(missing.got.get(0));

        ImageNetLoader netLoader = new ImageNetLoader();
        boolean[] notified = new boolean[1];
        BaseAdapter adapter = new ArrayAdapter<String>(activity, 0) {
            @Override
            public void notifyDataSetChanged() {
                notified[0] = true;
            }
        };
        ImageView row = new ImageView(activity);
        netLoader.loadImage(PICTURE, adapter, row);
        assertEquals(R.drawable.loading, shadowOf(row.getDrawable()).getCreatedFromResId());
        Platform.waitFor(() -> notified[0]);
        assertEquals(320, netLoader.getBitmapFromCache(PICTURE).getWidth());
        assertNull(netLoader.loadImageFromInternet("http://ad-server.example/pictures/store1/none.jpg"));
    }

    @Test
    public void collectedPhotosGetCopyPrefixOnClash() {
        FileManagement files = new FileManagement(Platform.app());
        Bitmap picture = BitmapFactory.decodeFile(new File(platform.data, "accounts/store1/a.jpg").getPath());
        String first = files.CollectPhoto(picture, "shop.jpg");
        String second = files.CollectPhoto(picture, "shop.jpg");
        assertTrue(first.endsWith("/MyAdvertisementPhoto/shop.jpg"));
        assertTrue(second.endsWith("/MyAdvertisementPhoto/copyshop.jpg"));
        assertNotNull(BitmapFactory.decodeFile(second));
        files.DeleteFile(first);
        assertFalse(new File(first).exists());
    }

    @Test
    public void bindingThreadsSendTheirOwnNumbers() throws Exception {
        platform.registeredBox();
        List<Bundle> got = new ArrayList<>();
        BindingAdminUser bind = new BindingAdminUser("store1", "box-42", "1001", collecting(got));
        new BindingAdminUser("store1", "box-7", "7", collecting(got));
        bind.start();
        bind.join();
        UnbindingAdminUser unbind = new UnbindingAdminUser("store1", "box-42", "1001", collecting(got));
        new UnbindingAdminUser("store1", "box-7", "7", collecting(got));
        unbind.start();
        unbind.join();
        Platform.waitFor(() -> got.size() == 2);
        assertEquals("1", got.get(0).getString("binding_result"));
        assertEquals("1", got.get(1).getString("binding_result"));
    }
}
