/*
 * Binds reading-log documents into grid cells and opens the matching reader when a document is
 * chosen. convert fills each cell with a cover, the optional last-read date and a reading-progress
 * label, and attaches a click listener; m_setCoverView decides between a loaded cover image and a
 * generated placeholder. m_startReader is the entry for opening: it drops repeated clicks, sends
 * network-parsed local formats through a login check and a p_id check, and otherwise goes straight
 * to m_openDoc. m_openDoc picks the text reader or the MuPDF activity and builds its data URI from
 * a local path, a cache folder named by p_code, or a p_code fetched by p_id. M_DocGridOperation
 * lets the host supply download and upload control keyed by p_code.
 */
package com.bravizo.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_MyLibraryReadingLogGridViewAdapter extends BaseQuickAdapter<M_Doc, BaseViewHolder> {

    Context m_ctx;
    /**
     * Selection-mode flag exposed through isM_selected_mode and setM_selected_mode; changing it
     * does not by itself refresh any rows.
     */
    private boolean m_selected_mode = false;
    /**
     * Read by m_setCoverView on every bind: when true, every cell shows the generated placeholder
     * cover even if the document has an image.
     */
    private boolean m_cover_mode;
    /**
     * The same list reference handed to the base adapter in the constructor; m_setLibs only
     * reassigns this field and does not notify the base adapter.
     */
    private List<M_Doc> m_libs;

    /**
     * Host callbacks for download and upload state, all keyed by p_code.
     */
    private M_DocGridOperation m_docGridOperation;

    /**
     * Sharing flag, true until m_setCoundShare changes it.
     */
    private boolean m_cound_share = true;

    public void m_setCoundShare(boolean cound) {
        m_cound_share = cound;
    }

    public List<M_Doc> getDocs() {
        return m_libs;
    }

    public void m_setLibs(List<M_Doc> libs) {
        this.m_libs = libs;
    }

    /**
     * Groups the views of one grid cell; the fields ending in _1 to _4 belong to a four-cover grid
     * layout that convert keeps hidden, so only the single-cover views carry content.
     */
    class ViewHolder {
        TextView m_doc_lib_ite_title;
        TextView m_doc_lib_ite_state;
        TextView m_doc_lib_ite_date;
        ImageView m_doc_lib_ite_image_bg;
        ImageView m_doc_lib_ite_image;
        ImageView m_doc_lib_ite_s_format;

        TextView m_doc_lib_ite_title_on_cover;
        TextView m_doc_lib_ite_title_on_cover_board;

        ImageView m_doc_lib_ite_choose_btn;
        LinearLayout m_doc_lib_ite_bottom;

        View m_doc_lib_ite_add;//添加按钮

        ImageView m_doc_lib_ite_img_btn_download;//下载按钮
        ImageView m_doc_lib_ite_img_btn_download_parse;
        ImageView m_doc_lib_ite_img_btn_download_pause;
        FrameLayout m_doc_lib_ite_layout_download;
        FrameLayout m_doc_lib_ite_layout_parse_download;


        LinearLayout m_doc_lib_ite_gird;
        RelativeLayout m_doc_lib_ite_pic_1;
        ImageView m_doc_lib_ite_image_bg_1;
        ImageView m_doc_lib_ite_image_1;
        TextView m_doc_lib_ite_title_on_cover_1;
        TextView m_doc_lib_ite_title_on_cover_board_1;

        RelativeLayout m_doc_lib_ite_pic_2;
        ImageView m_doc_lib_ite_image_bg_2;
        ImageView m_doc_lib_ite_image_2;
        TextView m_doc_lib_ite_title_on_cover_2;
        TextView m_doc_lib_ite_title_on_cover_board_2;

        RelativeLayout m_doc_lib_ite_pic_3;
        ImageView m_doc_lib_ite_image_bg_3;
        ImageView m_doc_lib_ite_image_3;
        TextView m_doc_lib_ite_title_on_cover_3;
        TextView m_doc_lib_ite_title_on_cover_board_3;

        RelativeLayout m_doc_lib_ite_pic_4;
        ImageView m_doc_lib_ite_image_bg_4;
        ImageView m_doc_lib_ite_image_4;
        TextView m_doc_lib_ite_title_on_cover_4;
        TextView m_doc_lib_ite_title_on_cover_board_4;

    }

    public M_MyLibraryReadingLogGridViewAdapter(Context ctx, List<M_Doc> libs, M_DocGridOperation docGridOperation) {

        // The base adapter inflates grid_doc_lib_item for each row and calls convert with the item
        // at that position.
        super(R.layout.grid_doc_lib_item, libs);
        this.m_libs = libs;
        m_ctx = ctx;
        m_docGridOperation = docGridOperation;


        // The cover mode is read once here. After the setting changes, call initCoverMode and
        // refresh the list.
        m_cover_mode = ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);

    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, M_Doc lib) {
        // A new ViewHolder is built and every view looked up again on each bind, so no state from
        // a recycled row is carried over through the holder.
        View view = baseViewHolder.getConvertView();
        ViewHolder holder = new ViewHolder();
        holder.m_doc_lib_ite_image_bg = (ImageView) view.findViewById(R.id.doc_lib_ite_image_bg);
        holder.m_doc_lib_ite_image = (ImageView) view.findViewById(R.id.doc_lib_ite_image);
        holder.m_doc_lib_ite_s_format = (ImageView) view.findViewById(R.id.doc_lib_ite_s_format);
        holder.m_doc_lib_ite_date = (TextView) view.findViewById(R.id.doc_lib_ite_date);
        holder.m_doc_lib_ite_state = (TextView) view.findViewById(R.id.doc_lib_ite_state);
        holder.m_doc_lib_ite_title = (TextView) view.findViewById(R.id.doc_lib_ite_title);
        holder.m_doc_lib_ite_title_on_cover = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover);
        holder.m_doc_lib_ite_title_on_cover_board = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_board);
        holder.m_doc_lib_ite_bottom = (LinearLayout) view.findViewById(R.id.doc_lib_ite_bottom);
        holder.m_doc_lib_ite_choose_btn = (ImageView) view.findViewById(R.id.doc_lib_ite_choose_btn);
        holder.m_doc_lib_ite_add = view.findViewById(R.id.doc_lib_ite_add);

        holder.m_doc_lib_ite_img_btn_download = (ImageView) view.findViewById(R.id.doc_lib_ite_download);
        holder.m_doc_lib_ite_img_btn_download_parse = (ImageView) view.findViewById(R.id.doc_lib_ite_download_parse);

        holder.m_doc_lib_ite_img_btn_download_pause = (ImageView) view.findViewById(R.id.doc_lib_ite_download_pause);
        holder.m_doc_lib_ite_layout_download = (FrameLayout) view.findViewById(R.id.doc_lib_ite_layout_download);
        holder.m_doc_lib_ite_layout_parse_download = (FrameLayout) view.findViewById(R.id.doc_lib_ite_layout_parse_download);

        holder.m_doc_lib_ite_gird = (LinearLayout) view.findViewById(R.id.doc_lib_ite_gird);
        holder.m_doc_lib_ite_pic_1 = (RelativeLayout) view.findViewById(R.id.doc_lib_ite_pic_1);
        holder.m_doc_lib_ite_image_bg_1 = (ImageView) view.findViewById(R.id.doc_lib_ite_image_bg_1);
        holder.m_doc_lib_ite_image_1 = (ImageView) view.findViewById(R.id.doc_lib_ite_image_1);
        holder.m_doc_lib_ite_title_on_cover_1 = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_1);
        holder.m_doc_lib_ite_title_on_cover_board_1 = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_board_1);

        holder.m_doc_lib_ite_pic_2 = (RelativeLayout) view.findViewById(R.id.doc_lib_ite_pic_2);
        holder.m_doc_lib_ite_image_bg_2 = (ImageView) view.findViewById(R.id.doc_lib_ite_image_bg_2);
        holder.m_doc_lib_ite_image_2 = (ImageView) view.findViewById(R.id.doc_lib_ite_image_2);
        holder.m_doc_lib_ite_title_on_cover_2 = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_2);
        holder.m_doc_lib_ite_title_on_cover_board_2 = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_board_2);

        holder.m_doc_lib_ite_pic_3 = (RelativeLayout) view.findViewById(R.id.doc_lib_ite_pic_3);
        holder.m_doc_lib_ite_image_bg_3 = (ImageView) view.findViewById(R.id.doc_lib_ite_image_bg_3);
        holder.m_doc_lib_ite_image_3 = (ImageView) view.findViewById(R.id.doc_lib_ite_image_3);
        holder.m_doc_lib_ite_title_on_cover_3 = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_3);
        holder.m_doc_lib_ite_title_on_cover_board_3 = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_board_3);

        holder.m_doc_lib_ite_pic_4 = (RelativeLayout) view.findViewById(R.id.doc_lib_ite_pic_4);
        holder.m_doc_lib_ite_image_bg_4 = (ImageView) view.findViewById(R.id.doc_lib_ite_image_bg_4);
        holder.m_doc_lib_ite_image_4 = (ImageView) view.findViewById(R.id.doc_lib_ite_image_4);
        holder.m_doc_lib_ite_title_on_cover_4 = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_4);
        holder.m_doc_lib_ite_title_on_cover_board_4 = (TextView) view.findViewById(R.id.doc_lib_ite_title_on_cover_board_4);


        // p_code is dereferenced with startsWith on the next steps, so every document bound here
        // must have a non-null p_code.
        M_Doc doc = lib;

        String p_code = doc.getP_code();
        // The add button and the four-cover grid are reset on every bind because recycled views
        // may still show them.
        holder.m_doc_lib_ite_add.setVisibility(View.GONE);
        holder.m_doc_lib_ite_gird.setVisibility(View.INVISIBLE);

        // Both local paths and remote codes start from the same state (image hidden, title overlay
        // shown, format badge removed); m_setCoverView then overrides these according to cover
        // mode and whether an image exists.
        if (p_code.startsWith("/") || p_code.startsWith("file")) {

            holder.m_doc_lib_ite_image.setVisibility(View.INVISIBLE);
            holder.m_doc_lib_ite_title_on_cover.setVisibility(View.VISIBLE);
            holder.m_doc_lib_ite_title_on_cover_board.setVisibility(View.INVISIBLE);
            holder.m_doc_lib_ite_s_format.setVisibility(View.GONE);
            m_setCoverView(doc, holder.m_doc_lib_ite_image, holder.m_doc_lib_ite_image_bg, holder.m_doc_lib_ite_s_format, holder.m_doc_lib_ite_title_on_cover);
        } else {

            holder.m_doc_lib_ite_image.setVisibility(View.INVISIBLE);
            holder.m_doc_lib_ite_title_on_cover.setVisibility(View.VISIBLE);
            holder.m_doc_lib_ite_title_on_cover_board.setVisibility(View.INVISIBLE);
            holder.m_doc_lib_ite_s_format.setVisibility(View.GONE);
            m_setCoverView(doc, holder.m_doc_lib_ite_image, holder.m_doc_lib_ite_image_bg, holder.m_doc_lib_ite_s_format, holder.m_doc_lib_ite_title_on_cover);

        }

        // A null date hides the date view entirely (GONE) rather than leaving an empty line in the
        // cell.
        if (null == doc.getDate()) {
            holder.m_doc_lib_ite_date.setText("");
            holder.m_doc_lib_ite_date.setVisibility(View.GONE);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            holder.m_doc_lib_ite_date.setText(sdf.format(doc.getDate()));
            holder.m_doc_lib_ite_date.setVisibility(View.VISIBLE);
        }
        // A page of -1 marks a document never opened and shows the unread label.
        if (doc.getPage() == -1) {
            holder.m_doc_lib_ite_state.setText("未读");
        } else {
            // Progress treats page as zero-based: page 4 of a 10-page document gives (4 + 1) * 100
            // / 10 = 50.0, shown as the read label plus "50.0%". A pagecount of 0 or less leaves
            // the label empty, which also avoids dividing by zero.
            if (doc.getPagecount() > 0) {
                float percent = (float) (((doc.getPage() + 1) * 100.0) / doc.getPagecount());
                String str = new DecimalFormat("#0.0").format(percent);
                holder.m_doc_lib_ite_state.setText("已读" + str + "%");
            } else {
                holder.m_doc_lib_ite_state.setText("");
            }
        }

        // Only the cover background is clickable; the analytics event is logged first, then the
        // base listener's onClick runs with the document and context given here.
        holder.m_doc_lib_ite_image_bg.setOnClickListener(new M_OnDocClickListener(doc, m_ctx) {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx, "recommend_doc_click_item");
                super.onClick(v);
            }
        });

        holder.m_doc_lib_ite_title.setText(doc.getTitle());

    }

    /**
     * Reloads the same preference the constructor read, so the next bind uses the new cover mode.
     */
    public void initCoverMode() {
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

    public boolean isM_selected_mode() {
        return m_selected_mode;
    }

    public void setM_selected_mode(boolean m_selected_mode) {

        this.m_selected_mode = m_selected_mode;
    }

    /**
     * Compares entries only by the p_code of their wrapped M_Doc and returns true at the first
     * match; an empty list gives false. Each entry and its M_Doc must be non-null.
     */
    private boolean m_isContains(List<M_Lib> libs, M_Lib lib) {
        boolean isContained = false;
        for (M_Lib doc : libs) {
            if (doc.getM_doc().getP_code().equals(lib.getM_doc().getP_code())) {
                isContained = true;
                return true;
            }
        }
        return isContained;
    }


    /**
     * Fills one cell's cover. A real image is used only when cover mode is off and the document
     * has a non-empty image string; otherwise a placeholder is assembled from the p_id cover, two
     * format icons and the title drawn on the cover.
     */
    private void m_setCoverView(M_Doc doc, ImageView ico, ImageView coverBg,
                                ImageView format, TextView titleOnCover) {
        if (!m_cover_mode && doc.getImage() != null && doc.getImage().length() > 0) {
            ico.setVisibility(View.VISIBLE);
            String p_code = doc.getP_code();

            if (p_code.startsWith("/") ||
                    (p_code.startsWith("file") && !M_BaseUtil.m_need_analysis_of_network(doc.getDocformat()))) {
                Picasso.
                        with(m_ctx)
                        .load("file://" + doc.getImage()).
                        into(ico);
            } else if (doc.getImage().startsWith("https") || doc.getImage().startsWith("http")) {//兼容http前缀图片链接
                Picasso.with(m_ctx).
                        load(doc.getImage()).
                        into(ico);
            } else {
                // Any other image string is relative, so it is appended to the app's PNG root; for
                // a relative name like "a.png" the load target becomes getPngRoot() + "a.png".
                Picasso.with(m_ctx).
                        load(M_AppContext.getPngRoot() + doc.getImage()).
                        into(ico);
            }
            // The title overlay is hidden because the loaded image already stands for the cover.
            titleOnCover.setVisibility(View.GONE);

        } else {
            // Kept INVISIBLE instead of GONE so the cell layout keeps its size while the
            // placeholder pieces are drawn.
            ico.setVisibility(View.INVISIBLE);
            M_CoverUtil.m_setCover(m_ctx, doc.getP_id(), ico);
            M_FormatIconUtil.m_setFormatIconSquareS(m_ctx, format, doc.getDocformat());
            M_FormatIconUtil.m_setFormatIconRectCover(m_ctx, coverBg, doc.getDocformat());
            titleOnCover.setText(doc.getTitle());
            titleOnCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Convenience overload; the View argument is not used by the two-argument form.
     */
    public void m_startReader(M_Doc doc) {
        m_startReader(doc, null);
    }

    public void m_startReader(M_Doc doc, View v) {
        MobclickAgent.onEvent(m_ctx, "docs_doc_click");
        // A click already in progress cancels this one, so a double tap does not start two
        // readers; the analytics event above is still logged.
        if (M_AppContext.isClicking()) {
            return;
        } else {
            String p_code = doc.getP_code();
            // The document format must be non-null, because it is lower-cased before any check.
            String s_format = doc.getDocformat().toLowerCase();
            // Local documents whose format needs online parsing cannot be opened directly. Only a
            // logged-in user whose document already has a p_id goes on to m_show_doc_state; a
            // default user gets the login dialog instead.
            if (p_code != null && p_code.length() > 0
                    && (p_code.startsWith("/") || p_code.startsWith("file://"))
                    && M_BaseUtil.m_need_analysis_of_network(s_format)) {
                // 网络转码
                if (M_AppContext.isDefaultUser()) {
                    // The stored context is cast to Activity to build the dialog, so this path
                    // requires the adapter to have been created with an Activity.
                    M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder((Activity) m_ctx);
                    builder.setMessage("您尚未登录\n登录后，可以使用在线文档解析功能");
                    builder.create().show();
                } else {
                    // A missing or empty p_id means the document has not been given a server id
                    // yet, so the user gets the "still parsing" toast and no reader starts.
                    if (doc.getP_id() == null || "".equals(doc.getP_id())) {
                        M_ZLog.log("需要转码的文档，格式为：" + s_format);
                        M_Toast.showToast(m_ctx, "文档正在解析，请稍候", Toast.LENGTH_SHORT);
                        return;
                    } else {
                        m_show_doc_state(doc);
                    }
                }
                return;
            } else {
                m_openDoc(doc);
            }
        }
    }

    private void m_openDoc(final M_Doc currDoc) {

        final String local_path = currDoc.getP_code();
        String format = currDoc.getDocformat().toLowerCase();
        M_ZLog.log("本地文件路径为：" + local_path);
        Intent it = null;
        // The text reader is chosen only for a txt format that is not a p_code; every other case,
        // including a txt p_code, goes to the MuPDF activity.
        if (format.toLowerCase().endsWith("txt") && !M_BaseUtil.m_isP_code(currDoc.getP_code())) {
            it = new Intent(m_ctx, M_TxtReaderActivity.class);
        } else {
            it = new Intent(m_ctx, M_MuPDFActivity.class);
        }
        it.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when m_ctx is not an Activity context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        M_ZLog.log("p_code=" + currDoc.getP_code());
        if (M_BaseUtil.m_isP_code(currDoc.getP_code())) {

            Uri uri = null;
            // For a p_code, every format except pdf opens the cached package; for example, p_code
            // "abc" with format "doc" gives getSavePath()/doc88/cache/abc/doc.ybs. A pdf p_code
            // opens its p_code string parsed as a URI.
            if (null == currDoc.getP_code() || currDoc.getP_code().length() == 0 || !currDoc.getDocformat().toLowerCase().equals("pdf")) {

                String path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + currDoc.getP_code() + File.separator;
                uri = Uri.parse(path + "doc.ybs");
            } else {
                uri = Uri.parse(local_path);

            }
            it.setData(uri);
        } else if (null != currDoc.getP_id() && currDoc.getP_id().length() > 0) {
            // resolve the p_code from the p_id before opening the cached document
            M_Doc88Api.m_pidToPcode(currDoc.getP_id(), new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    try {
                        JSONArray array = new JSONArray(t);
                        // Only the first element of the response array is used; an empty array or
                        // a JSON parse error leaves the document unopened and unchanged.
                        if (array.length() > 0) {
                            JSONObject j = array.getJSONObject(0);
                            currDoc.setP_code(M_JsonUtil.m_getString(j, "p_code"));
                            Intent itt = new Intent(m_ctx, M_MuPDFActivity.class);
                            itt.setAction(Intent.ACTION_VIEW);
                            itt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            String path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + currDoc.getP_code() + File.separator;
                            Uri uri = Uri.parse(path + "doc.ybs");
                            // The extras match those set at the end of m_openDoc, so MuPDF gets
                            // the same keys whichever branch started it.
                            itt.putExtra("p_id", currDoc.getP_id());
                            itt.putExtra("p_code", currDoc.getP_code());
                            itt.putExtra("local_path", local_path);
                            itt.setData(uri);
                            m_ctx.startActivity(itt);
                            try {
                                M_AppContext.getDbUtils().update(currDoc);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Exception e, Request request) {
                }
            });
            return;
        } else {
            // Plain local documents pass their path straight through as the intent data; for a
            // bare path such as "/sdcard/a.pdf" the parsed URI has no scheme and getPath() returns
            // the path unchanged.
            Uri uri = Uri.parse(local_path);
            M_ZLog.log("uri解析之后，路径为" + uri.getPath());
            it.setData(uri);
        }
        // These extras are shared by the p_code and local-path branches; the p_id branch returns
        // earlier and sets its own.
        it.putExtra("p_id", currDoc.getP_id());
        it.putExtra("p_code", currDoc.getP_code());
        it.putExtra("local_path", local_path);
        m_ctx.startActivity(it);
    }

    /**
     * Called by m_startReader once a parsed document has a p_id; it only forwards to m_openDoc.
     */
    public void m_show_doc_state(M_Doc doc) {

        m_openDoc(doc);
    }


    /**
     * Implemented by the host; every method takes a p_code, the two query pairs report whether a
     * transfer is running or queued, and the start and stop methods control downloads and uploads.
     */
    public interface M_DocGridOperation {
        void m_startDownload(String p_code);

        boolean m_isTheDocDownloading(String p_code);

        boolean m_isTheDocDownloadWaiting(String p_code);

        void m_startUpload(String p_code);

        void m_stopDownload(String p_code);

        void m_stopUpload(String p_code);

        boolean m_isTheDocUploadWaiting(String p_code);

        boolean m_isTheDocUploading(String p_code);
    }

}
