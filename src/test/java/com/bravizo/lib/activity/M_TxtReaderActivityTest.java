package com.bravizo.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_TipView;
import com.bravizo.lib.holder.TxtPageViewHolder;
import com.bravizo.lib.model.M_TxtUnderlineResult;
import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtUnderline;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.reader.core.M_ReaderHost;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The TXT reader: a book handed over by another app, its pages, chapter index, settings and listen-aloud. */
@RunWith(M_ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class M_TxtReaderActivityTest {

    private static String m_pageNumber(Activity reader) {
        return ((TextView) reader.findViewById(R.id.txt_pageNumber)).getText().toString();
    }

    /** taps item i of the selection menu over the page: 0 复制, 1 划线 or 删除划线, 2 分享 */
    private static void m_menu(View flipper, int i) {
        View menu = ((ViewGroup) flipper).getChildAt(((ViewGroup) flipper).getChildCount() - 1);
        assertTrue(menu instanceof M_TipView);
        RectF r = ReflectionHelpers.<List<RectF>>getField(menu, "m_itemRects").get(i);
        M_ReaderHost.tap(flipper, r.centerX(), r.centerY());
    }

    /** open a .txt; its pages show and turn; the chapter index jumps; a larger font; reading aloud starts */
    @Test
    public void readTxt() throws Exception {
        M_ReaderHost.device();
        M_Host.toMain(null);
        StringBuilder book = new StringBuilder();
        for (String chapter : new String[]{"一", "二", "三"}) {
            book.append("第").append(chapter).append("章 旅程\n");
            for (int i = 0; i < 40; i++) book.append("正文").append(i).append("：这一段讲述一个很长的故事。\n");
        }
        File txt = new File(Environment.getExternalStorageDirectory(), "Download/story.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), book.toString().getBytes(StandardCharsets.UTF_8));
        // a file manager opens it: the manifest's text/plain filter leads to the TXT import, which opens the reader
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(M_TxtFromThirdPartyActivity.class.getName(), info.activityInfo.name);
        app.startActivity(view.setClassName(app, info.activityInfo.name));
        M_Host.next();
        Activity reader = M_Host.next();
        assertTrue(reader instanceof M_TxtReaderActivity);
        // the reader asks for the permissions reading aloud needs: granted
        ShadowActivity.PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        reader.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        M_Host.run(3000);
        TxtPageViewHolder page = ReflectionHelpers.getField(reader, "m_curView");
        assertTrue(M_ReaderHost.ink(page.m_content) > 100);

        // page 1, no page turned yet: a long press at the top left drawn right and down over lines shows the menu;
        // 复制 puts each line whole on the clipboard
        View flipper = reader.findViewById(R.id.txt_reader_container);
        M_ReaderHost.drag(flipper, 1, 1, flipper.getWidth() - 1, flipper.getHeight() / 3f, 1200);
        m_menu(flipper, 0);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getText().toString();
        assertTrue(copied, copied.trim().contains("\n") && book.toString().startsWith(copied.trim()));

        // the chapter index is built meanwhile: pages are counted
        M_ReaderHost.tap(flipper, flipper.getWidth() / 2f, flipper.getHeight() / 2f);
        assertTrue(m_pageNumber(reader), m_pageNumber(reader).matches("1 / \\d+"));
        // the page turns on a device whose locale writes decimals with a comma too
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            assertTrue(M_Host.click(R.id.pageNext));
            M_ReaderHost.frames(reader, 500);
            M_Host.run(500);
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(m_pageNumber(reader), m_pageNumber(reader).startsWith("2 / "));
        // page 2 ends where the next page begins: on a character of the book, not inside one
        byte[] bytes = book.toString().getBytes(StandardCharsets.UTF_8);
        int end = ReflectionHelpers.<M_BookPageFactory>getField(reader, "pagefactory").getCurPostionEnd();
        assertTrue(book.toString().endsWith(new String(bytes, end, bytes.length - end, StandardCharsets.UTF_8)));
        // page 2: 划线 over characters inside a line, then over ones up to a line's end; a tap on the underline, 复制
        // takes just those characters (after the newline a paragraph's first line starts with); 删除划线 removes it
        for (float[] d : new float[][]{{.25f, .5f, .56f}, {.5f, 1, .5f}}) {
            float y = flipper.getHeight() * d[2];
            M_ReaderHost.drag(flipper, flipper.getWidth() * d[0], y, flipper.getWidth() * d[1] - 1, y, 1200);
            m_menu(flipper, 1);
            M_TxtUnderline line = M_AppContext.getDbUtils().<M_TxtUnderline>findAll(M_TxtUnderline.class).get(0);
            RectF u = ReflectionHelpers.<List<M_TxtUnderlineResult>>getField(reader, "m_curUnderlines").get(0).m_underlineAreas[0];
            M_ReaderHost.tap(flipper, u.centerX(), u.centerY());
            m_menu(flipper, 0);
            String underlined = new String(Arrays.copyOfRange(book.toString().getBytes(StandardCharsets.UTF_8), line.getM_start_position(), line.getM_end_position()), StandardCharsets.UTF_8);
            assertEquals(underlined, clip.getText().toString().trim());
            M_ReaderHost.tap(flipper, u.centerX(), u.centerY());
            m_menu(flipper, 1);
            assertTrue(M_AppContext.getDbUtils().findAll(M_TxtUnderline.class).isEmpty());
        }

        assertTrue(M_Host.click(R.id.doc_reader_index));
        assertTrue(M_Host.next() instanceof M_MarkTxtActivity);
        M_Host.run(500);
        assertTrue(M_Host.texts().containsAll(List.of("第一章 旅程", "第二章 旅程", "第三章 旅程")));
        assertTrue(M_Host.clickText("第二章 旅程"));
        M_Host.back();
        M_Host.run(500);
        M_ReaderHost.frames(reader, 300);
        M_BookPageFactory factory = ReflectionHelpers.getField(reader, "pagefactory");
        List<M_TxtIndex> chapters = M_AppContext.getDbUtils().findAll(Selector.from(M_TxtIndex.class).where("md5", "=", factory.getM_md5()));
        int second = chapters.get(1).getM_start_position();
        assertTrue(factory.getCurPostionBeg() <= second && second < factory.getCurPostionEnd());
        // a page back, at the end of the first chapter: the place a font change keeps
        assertTrue(M_Host.click(R.id.pagePrevious));
        M_ReaderHost.frames(reader, 500);
        int place = factory.getCurPostionBeg();

        int fontSize = app.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getInt("READER_TXT_FONT_SIZE", 4);
        // the jump after the pages are built runs before the reader has left building mode (as it may on a device):
        // the place is kept all the same
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(M_Host.click(R.id.doc_reader_setting));
        assertTrue(M_Host.click(R.id.popup_txt_setting_txtsize_big));
        M_Host.run(1000);
        assertEquals(fontSize + 1, app.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getInt("READER_TXT_FONT_SIZE", 4));
        M_ReaderHost.popupBack();
        M_Host.run(3500);   // the settings button takes one tap a second
        ShadowPausedAsyncTask.reset();
        factory = ReflectionHelpers.getField(reader, "pagefactory");
        assertTrue(factory.getCurPostionBeg() + " " + place, factory.getCurPostionBeg() <= place && place < factory.getCurPostionEnd());
        // a font one step smaller than at the start: the pages are laid out again backward from here, then back to the first page
        assertTrue(M_Host.click(R.id.doc_reader_setting));
        assertTrue(M_Host.click(R.id.popup_txt_setting_txtsize_small));
        assertTrue(M_Host.click(R.id.popup_txt_setting_txtsize_small));
        M_ReaderHost.popupBack();
        M_Host.run(1000);
        for (int i = 0; i < 30 && !m_pageNumber(reader).startsWith("1 / "); i++) {
            assertTrue(M_Host.click(R.id.pagePrevious));
            M_ReaderHost.frames(reader, 300);
        }
        assertTrue(m_pageNumber(reader), m_pageNumber(reader).startsWith("1 / "));

        assertTrue(M_Host.click(R.id.doc_reader_tts));
        M_Host.run(1000);
        ImageView tts = reader.findViewById(R.id.doc_reader_tts);
        assertEquals(R.mipmap.icon_txt_reader_reading, shadowOf(tts.getDrawable()).getCreatedFromResId());
        assertTrue(ReflectionHelpers.<Boolean>getField(reader, "m_is_reading"));
        // reading aloud stopped from its settings (a tap opens them), the top bar's 返回 leaves the reader
        M_ReaderHost.tap(flipper, flipper.getWidth() / 2f, flipper.getHeight() / 2f);
        assertTrue(M_Host.click(R.id.tts_setting_stop));
        M_ReaderHost.tap(flipper, flipper.getWidth() / 2f, flipper.getHeight() / 2f);
        assertTrue(M_Host.clickText("返回"));
        assertTrue(reader.isFinishing());

        // a text file without an extension, opened from the file manager: the import hands it to a reader and closes
        File readme = new File(txt.getParentFile(), "README");
        Files.write(readme.toPath(), "读我\n".getBytes(StandardCharsets.UTF_8));
        app.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(readme), "text/plain")
                .setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(M_Host.next().isFinishing());
        assertEquals(readme.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("local_path"));
    }
}
