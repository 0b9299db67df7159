/*
 * Builds and shows bottom share popups over an activity's content. Each m_share overload creates a
 * fresh popup and hands it the title, content, image and link. When data is given, it also passes
 * data and code. It shows the activity's hide view, then opens the popup, whose hide listener
 * removes that view again. m_shareText first tries to download the user's head icon, then calls
 * m_doShareText. That method draws a 720-pixel-wide card, saves it as a JPG and opens a text-share
 * popup with the saved path.
 */
package com.bravizo.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.popup.M_SharePopupWindow;
import com.bravizo.lib.popup.M_ShareTextPopupWindow;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Request;

/**
 * 分享工具
 */
public class M_ShareUitls {
    //标记当前分享的内容
    public static String m_current_share_content= "";


    /**
     * 分享 文字图片链接
     * @param m_title
     * @param m_content
     * @param m_drawable
     * @param m_url
     */
    public static void m_share(String m_title,String m_content, UMImage m_drawable,String m_url,M_BaseActivity m_share_activity) {
        // Passes null data and code -1, so the popup gets the shorter m_init without extra
        // parameters.
        M_ShareUitls.m_share(m_title,m_content,m_drawable,m_url,m_share_activity,null,-1);
    }
    /**
     *
     * @param m_title  分享标题
     * @param m_content  分享内容
     * @param m_drawable  分享图标
     * @param m_url  分享url
     * @param m_share_activity  分享页面activity对象
     * @param data   分享内容说明
     * @param code  分享内容类型
     */
    public static void m_share(String m_title,String m_content, UMImage m_drawable,String m_url,final M_BaseActivity m_share_activity,String data,int code){
        // A new popup is built on every call; the hide listener and the m_showHideView call below
        // form one show/remove pair per popup.
        M_SharePopupWindow m_shareBottomPopupWindow=new M_SharePopupWindow(m_share_activity);
        m_shareBottomPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share_activity.m_removeHideView();
            }
        });
        // code only reaches the popup together with non-null data; with null data it is ignored.
        if(data!=null){
            m_shareBottomPopupWindow.m_init(m_url,m_content,m_drawable,m_title,data,code);
        }else {
            m_shareBottomPopupWindow.m_init(m_url,m_content,m_drawable,m_title);
        }
        m_share_activity.m_showHideView();
        // Anchors to the first child of the content frame, so the activity must already have its
        // content view set; the popup sits at the bottom centre with no offset.
        m_shareBottomPopupWindow.showAtLocation(((ViewGroup)m_share_activity.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 分享 文字图片链接
     * @param m_title
     * @param m_content
     * @param m_url
     */
    public static void m_share(String m_title, String m_content,String m_drawable_url, String m_url, final M_BaseActivity m_share_activity){
        // Same as the UMImage variant, but the image is given by URL string.
        M_ShareUitls.m_share(m_title,m_content,m_drawable_url,m_url,m_share_activity,null,-1);
    }

    /**
     * @param m_title 分享标题
     * @param m_content   分享内容
     * @param m_drawable_url   分享图片
     * @param m_url     分享链接
     * @param m_share_activity    分享view
     * @param data    分享链接携带参数
     * @param code    分享链接携带参数
     */
    public static void m_share(String m_title, String m_content,String m_drawable_url, String m_url, final M_BaseActivity m_share_activity,String data,int code){
        M_SharePopupWindow m_shareBottomPopupWindow=new M_SharePopupWindow(m_share_activity);
        m_shareBottomPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share_activity.m_removeHideView();
            }
        });
        if(data!=null){
            m_shareBottomPopupWindow.m_init(m_url,m_content,m_drawable_url,m_title,data,code);
        }else {
            m_shareBottomPopupWindow.m_init(m_url,m_content,m_drawable_url,m_title);
        }
        m_share_activity.m_showHideView();
        m_shareBottomPopupWindow.showAtLocation(((ViewGroup)m_share_activity.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * A non-empty head icon path is fetched as WebRoot + path + "b.jpg" into a timestamped PNG in
     * the cache image folder. Success passes the file on; failure or an empty path passes null,
     * and the card then draws a plain square instead of the avatar.
     */
    public static void m_shareText(final String m_title, final String m_content, final String m_url,final String m_format, final M_BaseActivity m_share_activity){
        String url =M_AppContext.getM_user().getHead_icon();
        if(url != null && url.length() > 0) {
            M_AppContext.getOkHttpUtils().download(M_AppContext.getWebRoot() + url + "b.jpg",
                    M_FileService.makeFileDir(M_AppContext.getSavePath() + File.separator + "doc88" + File.separator
                            + "cache" + File.separator + "image" + File.separator),
                    "share_image_" + System.currentTimeMillis() + ".png",new M_RequestCallBack<File>(){

                        @Override
                        public void onSuccess(File response) {
                            M_ShareUitls.m_doShareText(m_title,m_content,m_url,m_format,m_share_activity,response);
                        }
                        @Override
                        public void onFailure(Exception e, Request request) {
                            M_ShareUitls.m_doShareText(m_title,m_content,m_url,m_format,m_share_activity,null);
                        }
                    });
        }else {
            M_ShareUitls.m_doShareText(m_title,m_content,m_url,m_format,m_share_activity,null);
        }
    }

    /**
     * Fills a 1-pixel-high strip across the full 720-pixel card width, with its top edge at y =
     * height.
     */
    public static void m_drawL(Canvas canvas,Paint m_paint,int height){
        canvas.drawRect(0,height,720,height + 1,m_paint);
    }

    /**
     * @param m_title 分享标题
     * @param m_content   分享内容
     * @param m_url     分享链接
     * @param m_format    源文件类型
     * @param m_share_activity    activity
     * @param file    用户头像
     */
    public static void m_doShareText(String m_title, String m_content,  String m_url, String m_format,  M_BaseActivity m_share_activity,File file){
        //生成分享图片

        // text start
        String text = m_content.trim();
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Layout units are pixels: lines wrap at 530, text size and line height are 27, the gap
        // between lines is 10, and the card width is 720.
        float max_width = 530;
        float string_height = 27;
        float string_margin_text = 10;
        float content_width = 720;

        textPaint.setTextSize(27);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_33));

        // breakText returns how many characters fit in 530 pixels; the loop counts rows by cutting
        // off that many until nothing is left, so empty content gives 0 rows.
        int temp = textPaint.breakText(text, true, max_width, null);
        int num_row = 0;

        // 统计正文行数
        while (temp > 0) {
            text = text.substring(temp);
            temp = textPaint.breakText(text, true, max_width, null);
            num_row += 1;
        }

        // The height mirrors the drawing offsets below: 421 to the first line, 27 per row, 10
        // between rows, plus 768 for the fixed blocks. For example, 3 rows give 81 + 421 + 20 +
        // 768 = 1290.
        float contentHeight = num_row * string_height + 421 + (num_row - 1) * string_margin_text + 50 + 24 + 60 + 100 + 90 + 180 + 40 + 20 + 90 + 24 + 90;
        // text stop

        Bitmap newBit = Bitmap.createBitmap((int) content_width,(int) contentHeight, Bitmap.Config.RGB_565);
        SoftReference<Bitmap> newRef = new SoftReference(newBit);
        // RGB_565 has no alpha, so the card is filled with white before drawing; the soft
        // reference is what saveBitmap receives later.
        newRef.get().eraseColor(Color.parseColor("#FFFFFF"));

        Canvas canvas = new Canvas(newRef.get());

        if(file != null) {
            Bitmap userHead = BitmapFactory.decodeFile(file.getPath());
            if(userHead != null) {
                int userHeadWidth = userHead.getWidth();
                int userHeadHeight = userHead.getHeight();
                // Scales the avatar into a 90×90 square at x 315–405, centred on the 720 width
                // since 315 + 45 = 360.
                canvas.drawBitmap(userHead, new Rect(0, 0, userHeadWidth, userHeadHeight), new Rect(315, 90, 315 + 90, 90 + 90), textPaint); // 填充
            }else{
                // If the file cannot be decoded, it falls back to the same square filled with the
                // paint's current gray_33 colour.
                canvas.drawRect(new Rect(315, 90, 315 + 90, 90 + 90),textPaint); // 填充
            }
        }else{
            canvas.drawRect(new Rect(315, 90, 315 + 90, 90 + 90),textPaint); // 填充
        }

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(36);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_33));

        float textNum = textPaint.measureText(M_AppContext.getM_user().getNickname());
        String nickname = M_AppContext.getM_user().getNickname();
        // Centred horizontally: x = (720 − text width) / 2, with the baseline at 296.
        canvas.drawText(nickname,(content_width- textNum)/2, 296,  textPaint);

        // The pattern has a literal prefix around the year, month and day fields; it uses the
        // default locale and today's date.
        SimpleDateFormat formatter = new SimpleDateFormat("摘自于yyyy年MM月dd日");
        String date = formatter.format(new Date());
        textPaint.setTextSize(24);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_99));
        textNum = textPaint.measureText(date);
        canvas.drawText(date,(content_width-textNum)/2, 330,  textPaint);

        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_dd));
        // Draws a 600-pixel divider from x 60 to 660 at y 390, above the quote block that starts
        // at 421.
        canvas.drawRect(new Rect(60, 390, 60 + 600, 390 + 1), textPaint); // 画线

        // draw start
        Bitmap fuhao = ((BitmapDrawable) m_share_activity.getResources().getDrawable(R.mipmap.icon_share_text_fuhao)).getBitmap();
        int fuhaoWidth = fuhao.getWidth();
        int fuhaoHeight = fuhao.getHeight();

        // Scales the quote-mark icon to 30×27 at the top-left of the quote block.
        canvas.drawBitmap(fuhao,new Rect(0,0,fuhaoWidth,fuhaoHeight ),new Rect(60,421,60 + 30,421 + 20 + 7),textPaint); // 填充
        textNum = string_height;
        textPaint.setTextSize(textNum);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_33));
        float content_box_height = 421;
        float string_margin_left = 130;

        // The text is taken again from m_content because the row-counting loop consumed the
        // earlier copy.
        text = m_content.trim();

        int len = textPaint.breakText(text, true, max_width, null);

        while (len > 0) {

            // The baseline moves down by one line height before drawing and by the gap after it,
            // so the first baseline is 448 and each next one is 37 lower.
            content_box_height += (string_height);
            String print_text = text.substring(0, len);
            text = text.substring(len);
            float number_of_words  = print_text.length();

            // Every line except the last is justified: gap = (530 − line width) / (characters −
            // 1). For example, 20 characters measuring 510 pixels get about 1.05 extra pixels
            // after each character, drawn one by one from x = 130.
            if(text.length()>0){
                // 非末行两端对齐
                float word_width = textPaint.measureText(print_text);
                float _string_margin_wide = (max_width - word_width)/(number_of_words - 1);
                float move_distance =  string_margin_left  ;

                for(char c:print_text.toCharArray()){
                    canvas.drawText(c+"", move_distance,content_box_height,  textPaint);
                    move_distance +=  _string_margin_wide+textPaint.measureText(c+"");
                }
            }else{
                // The last line is drawn in one call, left-aligned at x = 130, without stretching.
                canvas.drawText(print_text, string_margin_left,content_box_height,  textPaint);
            }

            len = textPaint.breakText(text, true, max_width, null);
            content_box_height += string_margin_text;
        }
        // draw stop


        float doc_name_height = content_box_height - string_margin_text + 50 + 24;
        textPaint.setTextSize(24);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_33));
        // The quoted-from title sits 74 pixels below the last line's baseline, which matches the
        // 50 + 24 in the height formula.
        canvas.drawText("/引自 " + m_title, 130, doc_name_height,  textPaint);
        // file start
        float original_file_height =doc_name_height+60;

        Bitmap note ;

        // m_format must be non-null; only "doc" (in any case) picks the doc icon, and every other
        // format gets the txt icon.
        switch (m_format.toLowerCase()){
            case "doc":
                note = ((BitmapDrawable) m_share_activity.getResources().getDrawable(R.mipmap.icon_doc_doc)).getBitmap();
                break;
            default:
                note = ((BitmapDrawable) m_share_activity.getResources().getDrawable(R.mipmap.icon_doc_txt)).getBitmap();
                break;
        }

        int noteWidth = note.getWidth();
        int noteHeight = note.getHeight();

        Rect noteRect = new Rect(0,0,noteWidth,noteHeight);
        // The document icon is drawn as 80×100 at x = 60, 60 pixels below the quoted-from line.
        canvas.drawBitmap(note, noteRect, new Rect(60, (int) original_file_height, 60 + 80, (int) original_file_height + 100), textPaint); // 填充

        textPaint.setTextSize(24);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_33));
        // The title and the upper-cased format sit to the right of the icon, at baselines 24 and
        // 44 below its top.
        canvas.drawText(m_title, 156, original_file_height + 24, textPaint);

        textPaint.setTextSize(20);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_99));
        canvas.drawText(m_format.toUpperCase(), 156, original_file_height + 24 + 20, textPaint);
        // file stop

        // code start
        float scan_code_height = original_file_height  + 100 + 90;
        Bitmap icon = ((BitmapDrawable) m_share_activity.getResources().getDrawable(R.mipmap.icon_logo_in_code)).getBitmap();
        // A 180×180 code for m_url with a logo in it, placed 190 below the icon top (100 for the
        // icon plus 90 gap) and centred at x 270–450.
        Bitmap bitmap = M_CodeUtils.createCodeImageWithLogo(m_url,  180, 180, icon);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Rect bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(bitmap, bitmapRect, new Rect(270, (int) scan_code_height, 270 + 180, (int) scan_code_height + 180), textPaint); // 填充

        textPaint.setTextSize(20);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_gray_99));

        // The caption is centred, with its baseline 240 pixels below the QR code's bottom edge (40
        // + 20 below its top plus the 180 of the code).
        canvas.drawText("识别二维码安装APP阅读此文档", ((int) content_width - (int) textPaint.measureText("识别二维码安装APP阅读此文档") )/ 2,  scan_code_height + 180 + 40 + 20, textPaint);
        //code stop

        //footer
        float footer_height = scan_code_height + 180 + 40 + 20 + 90 + 24;
        textPaint.setTextSize(24);
        textPaint.setColor(m_share_activity.getResources().getColor(R.color.doc88_blue));
        int footer_left_width = (int) textPaint.measureText(m_share_activity.getResources().getString(R.string.app_name));
        canvas.drawText(m_share_activity.getResources().getString(R.string.app_name), ((int) content_width - footer_left_width )/ 2,  footer_height , textPaint);

        // A timestamped file name keeps each card separate; the popup is given this path, not the
        // bitmap.
        String savePath=M_AppContext.getSavePath().toString()+File.separator+"share_card_"+System.currentTimeMillis()+".jpg";
        M_BitMapUtils.saveBitmap(newRef,savePath);
        M_ShareTextPopupWindow m_shareBottomPopupWindow=new M_ShareTextPopupWindow(m_share_activity);
        m_shareBottomPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share_activity.m_removeHideView();
            }
        });
        m_shareBottomPopupWindow.m_init(m_url,m_content,savePath,m_title);
        m_share_activity.m_showHideView();
        m_shareBottomPopupWindow.showAtLocation(((ViewGroup)m_share_activity.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
