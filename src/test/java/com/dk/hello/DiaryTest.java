/*
 * Covers the diary editor, the diary list and the avatar change from the picture view, using a
 * signed-in user with a habit signed today. Pictures are fetched from the stub server into the
 * cache directory and handed back as the gallery's result through `pick`. Uploads and Picasso
 * loads run off the main thread, so `waitLong` and `waitShown` poll while advancing the
 * Robolectric clock. The server's stored diaries and uploaded bytes are then compared with what
 * was picked and typed.
 */
package com.dk.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.hello.acty.DiaryActivity;
import com.dk.hello.acty.EditDiaryActivity;
import com.dk.hello.acty.GetVipActivity;
import com.dk.hello.acty.PictureViewActivity;
import com.dk.hello.manager.PicUploadManager;
import com.dk.hello.widget.DiaryGuideDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.Store;

/** The diary editor, the diary list and the avatar change. */
@Config(qualifiers = "w400dp-h1000dp")
public class DiaryTest extends AppTestBase {
    /**
     * One day in milliseconds, used to date habits and diaries relative to now.
     */
    private static final long DAY = Store.DAY_MS;
    /**
     * The prefix of every uploaded picture URL; removing it gives the key that `server.upload`
     * looks up.
     */
    private static final String PICS = Global.SERVER_URL + "pic/";
    private Store.User me;
    private Store.Habit habit;

    /** A signed-in user whose habit "早起" is signed today (device and server agree on the day). */
    @Before
    public void signedToday() {
        // The server's zone is set to the device's, so both sides agree on which day "today" is.
        server.setZone(TimeZone.getDefault().getID());
        me = login("小明");
        long now = System.currentTimeMillis();
        habit = server.addHabit(me.userId, "早起", now - 3 * DAY);
        server.addSign(habit.habitId, now);
        // Cleared because static fields outlive a test and would leak a diary into the next one.
        Application.tempSignDiary = null;
    }

    /**
     * The extras the editor and the list read to know which habit they show.
     */
    private Intent forHabit() {
        return new Intent().putExtra("habitId", habit.habitId).putExtra("habitName", habit.name);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Dialogs here come from either the framework or AndroidX `AlertDialog`; each is cast to its
     * own type to reach the button.
     */
    private static void button(Dialog d, int which) {
        Object b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        ((View) b).performClick();
        settle();
    }

    private static void save(EditDiaryActivity edit, String text) {
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        click(edit, R.id.save);
    }

    /** A small picture the test writes, as a gallery would hand it over. */
    private static Uri picture(String name) throws Exception {
        File f = new File(Application.sContext.getCacheDir(), name + ".png");
        // Downloads the picture from the stub server and writes it to the cache directory,
        // overwriting any earlier file of the same name.
        try (InputStream in = new URL(Global.SERVER_URL + "img/" + name + ".png").openStream()) {
            Files.write(f.toPath(), in.readAllBytes());
        }
        return Uri.fromFile(f);
    }

    /** Plays the gallery: answers the GET_CONTENT the screen started with the picture. */
    private static void pick(Activity a, Uri uri) {
        // Fails unless the screen asked for an image picker; then it answers with `RESULT_OK` and
        // the given URI as data.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", request.intent.getAction() + " " + request.intent.getType());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void storage(boolean granted) {
        // Sets the app's storage permission either way, so tests can take both the grant and the
        // deny path.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static byte[] bytes(Uri uri) throws Exception {
        return Files.readAllBytes(new File(uri.getPath()).toPath());
    }

    /** The first upload and picture of a run load the Qiniu SDK, OkHttp and Picasso: up to a minute. */
    private static void waitLong(BooleanSupplier condition) {
        // Retries `waitFor` up to six times and rethrows the sixth failure, so a slow first load
        // gets six timeouts instead of one.
        for (int i = 1; ; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 6) throw e;
            }
        }
    }

    /** Picasso delivers its results in batches after 200 ms of the (Robolectric) clock. */
    private static void waitShown(ImageView image) {
        waitLong(() -> {
            // Each poll moves the clock by 250 ms, past the 200 ms batch, so a waiting result can
            // arrive; the check then needs a visible image that holds a bitmap.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void writeTodaysDiary() {
        EditDiaryActivity edit = start(EditDiaryActivity.class, forHabit());
        save(edit, "  ");
        // Blank text is refused before anything is saved.
        assertEquals("目标名不能为空", lastToast());
        save(edit, "跑了5公里");
        assertEquals("日记保存成功", lastToast());
        assertEquals("跑了5公里", server.diariesOf(habit.habitId).get(0).diaryContent);
        // A successful save goes on to the diary list.
        assertEquals(DiaryActivity.class.getName(), nextStarted(edit).getComponent().getClassName());

        // it loads today's entry; leaving with changes asks first
        edit = start(EditDiaryActivity.class, forHabit());
        EditText text = edit.findViewById(R.id.edit);
        assertEquals("跑了5公里", text.getText().toString());
        text.append("，很累");
        edit.onBackPressed();
        Dialog d = lastDialog();
        // Back with unsaved changes asks to confirm; the negative button keeps the editor open,
        // and the positive one closes it.
        assertEquals("确定放弃当前的修改吗？", text(d.getWindow().getDecorView(), android.R.id.message));
        button(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        button(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());

        // a non-VIP's long diary: the server asks for the upgrade
        edit = start(EditDiaryActivity.class, forHabit());
        // Builds a string one character longer than the free limit by replacing the NULs of a new
        // char array (a limit of 3 gives four characters).
        save(edit, new String(new char[Store.DIARY_FREE_LENGTH + 1]).replace('\0', '字'));
        assertEquals("升级高级账户，解锁完整日记功能", lastToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.save).getVisibility());   // the user can retry
        assertTrue(lastDialog() instanceof DiaryGuideDialog);
        lastDialog().findViewById(R.id.go).performClick();
        assertEquals(GetVipActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
    }

    @Test
    public void photoUploadsShowsAndCanBeReplacedOrDeleted() throws Exception {
        // VIP status and storage permission are both granted so the image path is not blocked.
        server.setVip(me.userId, true);
        storage(true);
        EditDiaryActivity edit = start(EditDiaryActivity.class, forHabit());
        ImageView image = edit.findViewById(R.id.add_image);
        Uri first = picture("first");
        click(edit, R.id.guide_add_image);
        pick(edit, first);
        waitShown(image);
        image.performClick();                                                 // full screen
        // The full-screen view gets the uploaded URL, named after the user; its bytes on the
        // server must equal the picked file's bytes.
        String url = start(PictureViewActivity.class, nextStarted(edit)).getIntent().getStringExtra("url");
        assertTrue(url.startsWith(PICS + "diary_" + me.userId + "_"));
        assertArrayEquals(bytes(first), server.upload(url.substring(PICS.length())));

        click(edit, R.id.op_add_image);
        // Item 1 of the image menu replaces the picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // 更换图片
        Uri second = picture("second");
        pick(edit, second);
        // Waits until the replacement upload ends before saving, so the saved diary holds the
        // second picture.
        waitLong(() -> edit.findViewById(R.id.loading_image).getVisibility() != View.VISIBLE);
        save(edit, "有图");
        Store.Diary saved = server.diariesOf(habit.habitId).get(0);
        assertArrayEquals(bytes(second), server.upload(saved.diaryImage.substring(PICS.length())));

        EditDiaryActivity again = start(EditDiaryActivity.class, forHabit());
        waitShown(again.findViewById(R.id.add_image));
        ((EditText) again.findViewById(R.id.edit)).setText("删了图");
        click(again, R.id.op_add_image);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 删除图片
        // Item 0 removes the picture at once, and saving then stores an empty image field.
        assertEquals(View.GONE, again.findViewById(R.id.add_image).getVisibility());
        assertEquals("删了图", text(again.getWindow().getDecorView(), R.id.edit));   // the typed text stays
        click(again, R.id.save);
        assertEquals("", server.diariesOf(habit.habitId).get(0).diaryImage);
        assertEquals("删了图", server.diariesOf(habit.habitId).get(0).diaryContent);
    }

    @Test
    public void browseReadEditViewAndDeleteDiaries() {
        long now = System.currentTimeMillis();
        // An entry two days old with no image; the list should hide its image view.
        Store.Diary old = server.addDiary(habit.habitId, now - 2 * DAY, "前天的日记", "");
        server.addDiary(habit.habitId, now, "今天的日记", Global.SERVER_URL + "img/today.png");
        DiaryActivity list = start(DiaryActivity.class, forHabit());
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Gives the list a second of clock time to load and lay out its rows before view holders
        // are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View today = recycler.findViewHolderForAdapterPosition(0).itemView;
        // Today's row shows its content and today's day of the month.
        assertEquals("今天的日记 " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                text(today, R.id.content) + " " + text(today, R.id.today_day));
        View older = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, older.findViewById(R.id.diary_image).getVisibility());

        click(list, R.id.tip);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打卡日记须知", shadowOf(tip).getTitle().toString());
        assertTrue(shadowOf(tip).getMessage().toString().startsWith("1.打卡成功后才可以添加日记"));

        today.findViewById(R.id.diary_image).performClick();
        assertEquals(Global.SERVER_URL + "img/today.png", nextStarted(list).getStringExtra("url"));

        today.findViewById(R.id.diary_click).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Today's entry offers two actions, and item 1 opens it in the editor.
        assertEquals(2, menu.getListView().getCount());                       // 删除, 修改
        shadowOf(menu).clickOnItem(1);
        EditDiaryActivity edit = start(EditDiaryActivity.class, nextStarted(list));
        assertEquals("今天的日记", text(edit.getWindow().getDecorView(), R.id.edit));

        older.findViewById(R.id.diary_click).performClick();
        menu = ShadowAlertDialog.getLatestAlertDialog();
        // An entry from an earlier day offers only delete; confirming it marks the server diary
        // deleted and leaves one row.
        assertEquals(1, menu.getListView().getCount());                       // an old entry: 删除 only
        shadowOf(menu).clickOnItem(0);
        button(lastDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除成功", lastToast());
        assertTrue(old.delete);
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void changeAvatarFromThePictureView() throws Exception {
        storage(true);
        PictureViewActivity view = start(PictureViewActivity.class,
                new Intent().putExtra("url", me.head).putExtra("type", 1));  // as SetFragment opens it
        // A token the server does not know blocks the upload, so the first attempt fails and the
        // loading cover is hidden again.
        HabitSharedPre.instance().setString("token", "a-token-the-server-dropped");   // no upload token
        click(view, R.id.update_head);
        pick(view, picture("head"));
        waitFor(() -> "修改失败".equals(lastToast()));
        assertEquals(View.GONE, view.findViewById(R.id.loading_back).getVisibility());

        HabitSharedPre.instance().setString("token", me.token);
        click(view, R.id.update_head);
        Uri head = picture("head");
        pick(view, head);
        // The loading cover shows as soon as a picture is picked and stays until the upload ends.
        assertEquals(View.VISIBLE, view.findViewById(R.id.loading_back).getVisibility());
        waitLong(() -> "修改头像成功".equals(lastToast()));
        settle();
        String url = server.user(me.userId).head;
        assertTrue(url.startsWith(PICS + "head_" + me.userId + "_"));
        assertArrayEquals(bytes(head), server.upload(url.substring(PICS.length())));
        // On success the new head URL is saved on the server and in the local preferences.
        assertEquals(url, HabitSharedPre.instance().getString("head"));
        assertEquals(View.GONE, view.findViewById(R.id.loading_back).getVisibility());
    }

    @Test
    public void pickerAsksForStorageFirst() {
        storage(false);
        EditDiaryActivity edit = start(EditDiaryActivity.class, forHabit());
        click(edit, R.id.guide_add_image);
        String[] asked = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // Without storage permission the picker first asks for it; a denial shows a toast, and a
        // grant opens the picker.
        edit.onRequestPermissionsResult(PicUploadManager.REQUEST_PERMISSION, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要授予权限，才能选择图片", lastToast());
        edit.onRequestPermissionsResult(PicUploadManager.REQUEST_PERMISSION, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void failedUploadBringsBackTheGuide() throws Exception {
        storage(true);
        EditDiaryActivity edit = start(EditDiaryActivity.class, forHabit());
        click(edit, R.id.guide_add_image);
        // An empty file makes the upload fail, after which the add-image guide shows again.
        File empty = new File(Application.sContext.getCacheDir(), "empty.png");
        empty.createNewFile();
        pick(edit, Uri.fromFile(empty));
        waitLong(() -> "图片上次失败".equals(lastToast()));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.guide_add_image).getVisibility());
    }

}
