/*
 * Builds a paged emoji picker and links it to a chat input. m_init finds the panel, the ViewPager
 * and the dot row, and wires the face button and the input to toggle the panel and the keyboard
 * mode. It then loads the PNG names under the emot/png assets and builds one grid page per 23
 * emoji, with a delete icon appended to each page. Tapping an emoji inserts placeholder text
 * covered by an image span at the cursor; tapping delete removes either a whole five-character
 * placeholder or one character. m_init must run once after construction, and initStaticFaces must
 * fill the list before initFacePager counts pages.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.adapter.M_FaceGVAdapter;
import com.bravizo.lib.adapter.M_FaceVPAdapter;
import com.bravizo.lib.diyview.ChatEditText;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M_EmojiManager {
    private M_BaseActivity m_ctx;
    private LinearLayout m_chat_face_container;
    private ViewPager m_ViewPager;
    private LinearLayout m_DotsLayout;
    private List<String> staticFacesList;
    // 表情内的列数和行数
    private int columns = 6;
    private int rows = 4;
    private List<View> views = new ArrayList<>();
    ChatEditText m_input;
    ImageView m_message_face;
    private View m_emoji_view;
    /**
     * With this constructor, the panel views are looked up in the activity's own layout.
     */
    public M_EmojiManager(M_BaseActivity ctx) {
        this.m_ctx = ctx;
    }
    /**
     * With this constructor, the panel views are looked up inside emoji_view instead of the
     * activity.
     */
    public M_EmojiManager(M_BaseActivity ctx,View emoji_view) {
        this.m_ctx = ctx;
        m_emoji_view = emoji_view;
    }
    public void m_init( ImageView m_message_face, ChatEditText m_input){
        this.m_message_face = m_message_face;
        this.m_input = m_input;
        if(m_emoji_view!=null){
            m_chat_face_container = m_emoji_view.findViewById(R.id.chat_face_container);
            m_ViewPager = m_emoji_view.findViewById(R.id.chat_face_viewpager);
            m_DotsLayout = m_emoji_view.findViewById(R.id.chat_face_dots_container);
        }else{
            m_chat_face_container = m_ctx.findViewById(R.id.chat_face_container);
            m_ViewPager = m_ctx.findViewById(R.id.chat_face_viewpager);
            m_DotsLayout = m_ctx.findViewById(R.id.chat_face_dots_container);
        }

        this.m_message_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInputView();
                // Showing the panel hides the keyboard and switches the window to pan mode; hiding
                // it returns the window to resize mode. The button icon follows the panel state.
                if (m_chat_face_container.getVisibility() == View.GONE) {
                    m_chat_face_container.setVisibility(View.VISIBLE);
                    m_message_face.setImageResource(R.mipmap.icon_message_face_on_focus);
                    m_input.requestFocus();
                    m_ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                } else {
                    m_chat_face_container.setVisibility(View.GONE);
                    m_message_face.setImageResource(R.mipmap.icon_message_face);
                    m_ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
        this.m_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the input closes an open panel so the keyboard can take its place.
                if (m_chat_face_container.getVisibility() == View.VISIBLE) {
                    m_chat_face_container.setVisibility(View.GONE);
                    m_message_face.setImageResource(R.mipmap.icon_message_face);
                    m_ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
        initStaticFaces();
        initFacePager();
    }
    /**
     * 初始化表情list
     */
    private void initStaticFaces() {
        try {
            staticFacesList = new ArrayList<String>();
            // Only entry names are listed, without the folder prefix. A failure is logged and
            // leaves the list as it was built so far.
            String[] faces = m_ctx.getAssets().list("emot/png");
            // 将Assets中的表情名称转为字符串一一添加进staticFacesList中
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            // 去掉删除图片
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化表情控件
     */
    public void initFacePager() {
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //定义方法，滑动到第几页（i+1），底部圆点则被设置选中状态，其他圆点被设置未选中状态
            @Override
            public void onPageSelected(int arg0) {
                // Assumes the dots container holds exactly one dot per page, in page order, so a
                // child's index equals its page index.
                for (int i = 0; i < m_DotsLayout.getChildCount(); i++) {
                    m_DotsLayout.getChildAt(i).setSelected(false);
                }
                m_DotsLayout.getChildAt(arg0).setSelected(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        //添加页面
        for (int i = 0; i < getPagerCount(); i++) {
            //初始化添加的页面
            views.add(viewPagerItem(i));
            // Each dot is 16 by 16 pixels, because LayoutParams takes pixel values.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
            m_DotsLayout.addView(dotsItem(i), params);
        }
        M_FaceVPAdapter mVpAdapter = new M_FaceVPAdapter(views);
        m_ViewPager.setAdapter(mVpAdapter);
        // The first page's dot is marked by hand here, since onPageSelected only runs on later
        // page changes.
        m_DotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * 根据表情数量以及GridView设置的行数和列数计算Pager数量
     *
     * @return
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        // Each page holds columns*rows-1 = 23 emoji, leaving one cell for the delete icon.
        // Example: 50 emoji give 50/23 = 2 with remainder 4, so 3 pages.
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }

    /**
     * 小圆点
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.chat_face_dot_image, null);
        ImageView iv = layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    /**
     * 根据表情数量以及GridView设置的行数和列数计算并动态创建Pager下存放表情的gridView
     *
     * @param position
     * @return
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.chat_face_gridview, null);
        GridView m_gridView = layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<>();
        // Page number "position" takes the items from position*23 up to the next multiple of 23,
        // capped at the list size. With 50 emoji, the last page gets items 46 to 49.
        subList.addAll(staticFacesList
                .subList(
                        position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList
                                .size() : (columns * rows - 1)
                                * (position + 1)));
        /**
         * 最后补上删除图标
         */
        subList.add("emotion_del_normal.png");
        M_FaceGVAdapter mGvAdapter = new M_FaceGVAdapter(subList, m_ctx);
        m_gridView.setAdapter(mGvAdapter);
        m_gridView.setNumColumns(columns);
        // 单击表情执行的操作
        m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    // Expects each grid item to be a LinearLayout whose second child is a TextView
                    // holding the image name. A failed cast or lookup is caught and logged.
                    LinearLayout linear = (LinearLayout) arg1;
                    TextView tv = (TextView) linear.getChildAt(1);
                    String png = tv.getText().toString();
                    if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
                        insert(getFace(png));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return m_gridView;
    }

    /**
     * 获取表情图片
     *
     * @param png :图片名
     * @return
     */
    private SpannableStringBuilder getFace(String png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            // 占位文本为":E_"加上去掉前缀和扩展名的图片名
            String tempText = ":" + "E_" +png.substring(12, 	png.length() - ".png".length());
            sb.append(tempText);
            // The name is opened as an asset path exactly as given. The bitmap is drawn at 50 by
            // 50 pixels over exactly the placeholder characters. If loading fails, the builder
            // still holds whatever was already appended, possibly the bare placeholder.
            InputStream in = m_ctx.getAssets().open(png);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(m_ctx.getResources(),bitmap);
            bitmapDrawable.setBounds(0, 0, 50, 50);
            ImageSpan span = new ImageSpan(bitmapDrawable);
            sb.setSpan(span, sb.length() - tempText.length(), sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * 向输入框里添加表情
     *
     */
    private void insert(CharSequence text) {
        int iCursorStart = Selection.getSelectionStart(m_input.getText());
        int iCursorEnd = Selection.getSelectionEnd(m_input.getText());
        // Removing the selection first leaves the cursor at its start, so the emoji replaces the
        // selected text.
        if (iCursorStart != iCursorEnd) {
            m_input.getText().replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(m_input.getText());
        m_input.getText().insert(iCursor, text);
    }

    /**
     * 删除图标执行事件 删除逻辑如下：
     * 如果是删除表情，则删除规定个数的字符；
     * 如果不是表情，则删除一个字符
     */
    private void delete() {
        if (m_input.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(m_input.getText());
            int iCursorStart = Selection.getSelectionStart(m_input.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    // With a collapsed cursor, a five-character placeholder is removed as one
                    // unit; for example, text ending ":E_07" with the cursor at the end loses all
                    // five characters. A selection is removed as a whole, and nothing happens when
                    // the cursor is at position 0.
                    if (isDeletePng(iCursorEnd)) {
                        m_input.getText().delete(
                                iCursorEnd - 5, iCursorEnd);
                    } else {
                        m_input.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    m_input.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }
    /**
     * 判断即将删除的字符是否是图片占位字符串，如果是则返回true，如果不是则返回false
     *
     * @param cursor
     * @return
     */
    private boolean isDeletePng(int cursor) {
        String st = m_input.getText().toString().substring(0, cursor);
        if(st.length()>=5){
            String target = st.substring(st.length() - 5,st.length());
            // Matches only ":E_" followed by two digits, so a placeholder whose name part is not
            // two digits is deleted one character at a time.
            Pattern pattern = Pattern.compile("(:E_)\\d{2}");
            Matcher matcher =pattern.matcher(target);
            return matcher.matches();
        }else{
            return false;
        }
    }
    public void hideSoftInputView()
    {
        InputMethodManager manager = (InputMethodManager) m_ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token unless the soft input
        // mode is exactly STATE_HIDDEN. The combined modes set by the click listeners never equal
        // that value alone, so the keyboard is hidden after they run.
        if (m_ctx.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (m_ctx.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(m_ctx.getCurrentFocus()
                        .getWindowToken(), 0);
        }
    }
}
