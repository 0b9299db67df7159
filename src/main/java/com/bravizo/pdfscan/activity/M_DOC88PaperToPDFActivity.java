/*
 * Collects scanned page images into one document held by M_Doc88DocumentManager, shows them in a
 * two-column grid whose items can be dragged to reorder, and writes them out as a PDF. onCreate
 * checks the camera and storage permissions, then m_init either merges the pages passed in the
 * intent into the manager's current document or creates a new one. It then sets a title and binds
 * the adapter to that document's page list. onResume launches the scanner once, and on later
 * returns it closes the screen if the document has no pages. A drag that ends where it started
 * turns on select mode, which slides in top and bottom bars for select all, delete and copy to
 * gallery. m_save renders each page onto an A4 page with iText and opens the file in two viewer
 * activities.
 */
package com.bravizo.pdfscan.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.adapter.M_DOC88PaperMult2PDFRVDragAdapter;
import com.bravizo.pdfscan.dialog.M_DOC88ConfirmDialog;
import com.bravizo.pdfscan.model.M_Doc88Document;
import com.bravizo.pdfscan.model.M_Doc88DocumentManager;
import com.bravizo.pdfscan.model.M_Doc88Paper;
import com.bravizo.pdfscan.utils.M_DOC88GalleryUtil;
import com.bravizo.pdfscan.utils.M_DOC88Log;
import com.bravizo.pdfscan.utils.M_DOC88Toast;
import com.bravizo.pdfscan.utils.M_DOC88Watermark;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen that arranges scanned pages and exports them. Its state lives partly in the fields below
 * and partly in the shared manager, so m_curDoc88Document must be set by m_init before any handler
 * that reads it runs.
 */
public class M_DOC88PaperToPDFActivity extends M_DOC88BaseActivity {

    /**
     * Length in milliseconds of every bar slide in m_show_operation_bar and m_hide_operation_bar,
     * so the top, bottom and default bars move in step.
     */
    private static final int ANIMATION_DURATION = 500;

    private RecyclerView m_paper_mult_pdf_grid_rv;
    private ImageView m_paper_mult_pdf_save;
    private M_DOC88PaperMult2PDFRVDragAdapter m_adapter;
    private Context m_context;
    private int m_curPdfIndex;
    /**
     * Document taken from the manager in m_init. Its page list is handed to the adapter and walked
     * by m_save, so additions, deletions and reorders made here decide the PDF's pages.
     */
    private M_Doc88Document m_curDoc88Document;
    private ItemDragAndSwipeCallback m_itemDragAndSwipeCallback;
    private ItemTouchHelper m_itemTouchHelper;
    private TextView m_pdf_title_text;
    private EditText m_pdf_title_edit;
    private String m_title;
    /**
     * Pages ticked in select mode, kept in tap order. contains, remove and removeAll match pages
     * by equals.
     */
    private List<M_Doc88Paper> m_selectList = new ArrayList<>();
    private TextView m_my_library_operation_bar_group;
    private TextView m_my_library_operation_bar_delete;
    private View m_my_library_operation_bar_div;
    private View m_paper_2pdf_default_bar;
    private View m_paper_2pdf_top_operation_bar;
    private View m_paper_2pdf_botto_operation_bar;

    private View m_paper_scanner_capture;

    /**
     * Set when onResume first launches the scanner. After that, onResume only checks whether the
     * document still has pages instead of launching the scanner again.
     */
    private boolean m_isScannerStart = false;
    /**
     * True once both permissions are known to be granted. onResume launches the scanner only when
     * this is set, so it does not fire while the permission dialog is still open.
     */
    private boolean m_hasPermission = false;

    /**
     * Guards m_saveToAlbum so only one background copy runs at a time. onPostExecute clears it.
     */
    private boolean m_moving = false;

    /**
     * On API 23 and later, if either the camera or the storage permission is missing, both are
     * requested with code 1 and m_init is deferred to onRequestPermissionsResult. On older
     * versions permissions are granted at install, so initialisation runs immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_mult_pdf);
        m_paper_mult_pdf_save = (ImageView) findViewById(R.id.paper_mult_pdf_save);
        m_paper_2pdf_default_bar = findViewById(R.id.paper_2pdf_default_bar);
        m_paper_2pdf_top_operation_bar = findViewById(R.id.paper_2pdf_top_operation_bar);
        m_paper_2pdf_botto_operation_bar = findViewById(R.id.paper_2pdf_botto_operation_bar);
        m_my_library_operation_bar_group = findViewById(R.id.my_library_operation_bar_group);
        m_my_library_operation_bar_delete = findViewById(R.id.my_library_operation_bar_delete);
        m_my_library_operation_bar_div = findViewById(R.id.my_library_operation_bar_div);


        m_paper_scanner_capture = findViewById(R.id.paper_scanner_capture);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                m_hasPermission = true;
                m_init();
            }
        } else {
            m_hasPermission = true;
            m_init();
        }
    }

    /**
     * Handles a relaunch of this activity with a new intent, for example pages coming back from
     * the scanner or crop screen. It checks the same two permissions and passes the new intent to
     * m_init, so its "pages" extra is merged instead of the launching intent's.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                m_init(intent);
            }
        } else {
            m_init(intent);
        }
    }

    /**
     * Called after onCreate and on every return to this screen. On the first pass with permission
     * it opens the scanner with the document's folder. On later passes, if the scanner left the
     * manager's document without pages, the screen closes, since there is nothing to arrange.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (m_isScannerStart) {
            // Reads through the manager rather than m_curDoc88Document, so it sees whatever
            // document the manager currently holds.
            List<M_Doc88Paper> m_pageList = M_Doc88DocumentManager.getInstance(getApplication()).m_getDocument().getM_pageList();
            if (m_pageList == null || m_pageList.size() == 0) {
                finish();
            }
        }else{
            if(m_hasPermission){
                Intent intent = new Intent(m_context, M_DOC88PaperScannerActivity.class);
                intent.putExtra("folder_path",m_curDoc88Document.getM_folderPath());
                m_context.startActivity(intent);
                m_isScannerStart = true;
            }
        }
    }

    /**
     * Only request code 1 is handled. Both permissions are checked again instead of reading
     * grantResults, so granting just one counts as a refusal: a toast is shown and the screen
     * closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    m_hasPermission = true;
                    m_init();
                } else {
                    M_DOC88Toast.showToast(this, "缺少部分权限，无法使用此功能");
                    finish();
                }
            } else {
                m_hasPermission = true;
                m_init();
            }
        }
    }


    private void m_init() {
        m_init(null);
    }

    /**
     * Uses the intent from onNewIntent when given, otherwise getIntent(). m_initView must run
     * first because the adapter set up later attaches to the RecyclerView found there.
     */
    private void m_init(Intent newintent) {
        Intent intent = newintent != null ? newintent : getIntent();
        m_context = this;

        m_initView();

        // 接收传入的页面
        ArrayList<M_Doc88Paper> doc88Paper = (ArrayList<M_Doc88Paper>) intent.getSerializableExtra("pages");
        // A non-empty "pages" extra means pages are returning to the current document. Without it,
        // a new document is created in the manager.
        if (doc88Paper != null && doc88Paper.size() != 0) {
            m_curPdfIndex = M_Doc88DocumentManager.getInstance(getApplication()).getM_curPdfIndex();
            m_curDoc88Document = M_Doc88DocumentManager.getInstance(getApplication()).m_getDocument();

            List<M_Doc88Paper> curPageList = m_curDoc88Document.getM_pageList();
            List<M_Doc88Paper> resultPapers = new ArrayList<M_Doc88Paper>();

            // Merges by page path. For example, current [a, b] plus incoming [b2, c], where b2 has
            // b's path, gives [a, b2, c]. A match is replaced at the same index so its grid
            // position is kept.
            for (M_Doc88Paper paper : doc88Paper) {
                boolean repeat = false;
                for (int i = 0; i < curPageList.size(); i++) {
                    M_Doc88Paper curPaper = curPageList.get(i);
                    if (paper.getM_pagePath().equals(curPaper.getM_pagePath())) {
                        curPageList.remove(i);
                        curPageList.add(i, paper);
                        repeat = true;
                        break;
                    }
                }
                if (!repeat) {
                    resultPapers.add(paper);
                }
            }

            // New pages are appended only after the loop, so an incoming page is never matched
            // against another incoming page. Two incoming pages with the same new path are both
            // appended.
            curPageList.addAll(resultPapers);

        } else {
            // 新的pdf
            m_curPdfIndex = M_Doc88DocumentManager.getInstance(getApplication()).m_createDocument();
            m_curDoc88Document = M_Doc88DocumentManager.getInstance(getApplication()).m_getDocument();

            // This flag is read from getIntent() even when m_init got a newer intent. m_save uses
            // it to decide between watermark with margins and full-page scaling.
            M_Doc88DocumentManager.getInstance(getApplication()).m_isDoc88Vip = getIntent().getBooleanExtra("is_doc88_vip", false);
        }

        // Keeps an existing title. Otherwise it builds the default prefix plus a 14-digit
        // yyyyMMddHHmmss timestamp and stores it back into the document, so a later m_init on the
        // same document keeps the same name.
        if (m_curDoc88Document.getM_title() != null && m_curDoc88Document.getM_title().length() > 0) {
            m_title = m_curDoc88Document.getM_title();
        } else {
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String dataStr = dataFormat.format(curDate);
            m_title = "新建文档" + dataStr;
            m_curDoc88Document.setM_title(m_title);
        }

        m_setTitle();

        // Adapter first, then the RecyclerView, then the data, because m_initRV sets the adapter
        // that m_initRVAdapter has just created.
        m_initRVAdapter();
        m_initRV();
        m_initData();
    }

    /**
     * Wires title editing. The TextView shows the title, a tap swaps in the EditText, and the
     * Enter key (or m_back and m_save) calls m_endEditTitle to swap back.
     */
    private void m_initView() {
        m_paper_mult_pdf_grid_rv = (RecyclerView) findViewById(R.id.paper_mult_pdf_grid_rv);

        m_pdf_title_text = (TextView) findViewById(R.id.pdf_title_text);
        m_pdf_title_edit = (EditText) findViewById(R.id.pdf_title_edit);

        m_pdf_title_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps m_title in step with each keystroke within a 50-character limit, and an
                // empty field falls back to a fresh default title. Text over 50 characters gets a
                // toast and is cut to its first 50 with setText. That fires this watcher again
                // with 50 characters, which then takes the first branch. Pasting 60 characters
                // therefore leaves the first 50 as the title.
                if (m_pdf_title_edit.getText().toString().length() <= 50) {
                    if (m_pdf_title_edit.getText().toString().equals("")) {
                        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String dataStr = dataFormat.format(curDate);

                        m_title = "新建文档" + dataStr;
                    } else {
                        m_title = m_pdf_title_edit.getText().toString();
                    }
                } else {

                    M_DOC88Toast.showToast(M_DOC88PaperToPDFActivity.this, "标题范围为0-50，请重新设置");
                    if (m_pdf_title_edit.getText().toString().length() > 50) {
                        m_pdf_title_edit.setText(m_pdf_title_edit.getText().toString().substring(0, 50));
                    }
                    m_title = m_pdf_title_edit.getText().toString();

                }
            }
        });

        // When the field gains focus it is refilled with the current m_title and the keyboard is
        // requested.
        m_pdf_title_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    m_pdf_title_edit.setText(m_title);
                    showSoftInputView();
                }

            }
        });

        // Enter ends editing and consumes the key. The action is not checked, so both the down and
        // the up event of Enter land here. All other keys pass through.
        m_pdf_title_edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    m_endEditTitle(null);
                    return true;
                }

                return false;
            }
        });

        // Swaps the label for the editor. Focusability is turned on here because m_endEditTitle
        // turns it off, and the whole text is selected so typing replaces the old title.
        m_pdf_title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_pdf_title_text.setVisibility(View.GONE);
                m_pdf_title_edit.setVisibility(View.VISIBLE);
                m_pdf_title_edit.setText(m_title);
                m_pdf_title_edit.setFocusable(true);
                m_pdf_title_edit.setFocusableInTouchMode(true);
                m_pdf_title_edit.requestFocus();
                m_pdf_title_edit.setSelectAllOnFocus(true);
                m_pdf_title_edit.setSelection(m_title.length());
                Selection.selectAll(m_pdf_title_edit.getText());

                // show keyboard
                showSoftInputView();
            }
        });


    }

    private void m_setTitle() {
        m_pdf_title_text.setText(m_title);
    }

    /**
     * finish editing the title and close the keyboard
     */
    private void m_endEditTitle(View v) {
        // Hides the keyboard, then commits the edited text as the title.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(m_pdf_title_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (m_pdf_title_edit.getText().toString().length() <= 50) {
            // An emptied field gets a new default title written back into it, so the label never
            // shows an empty name.
            if (m_pdf_title_edit.getText().toString().equals("")) {
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());
                String dataStr = dataFormat.format(curDate);

                m_title = "新建文档" + dataStr;
                m_pdf_title_edit.setText(m_title);
            } else {
                m_title = m_pdf_title_edit.getText().toString();
            }
            m_pdf_title_text.setVisibility(View.VISIBLE);
            boolean focusable = m_pdf_title_text.isFocusable();
            m_pdf_title_text.setFocusable(true);
            m_pdf_title_text.setFocusableInTouchMode(true);
            m_pdf_title_text.requestFocus();

            m_pdf_title_text.setText(m_title);
        } else {
            M_DOC88Toast.showToast(M_DOC88PaperToPDFActivity.this, "标题范围为0-50，请重新设置");
            if (m_pdf_title_edit.getText().toString().length() > 50) {
                m_pdf_title_edit.setText(m_pdf_title_edit.getText().toString().substring(0, 50));
            }
            m_title = m_pdf_title_edit.getText().toString();

        }

        // Dropping focus and focusability makes hasFocus() false. m_back and m_save rely on that
        // to tell whether a title edit is still open.
        m_pdf_title_edit.clearFocus();
        m_pdf_title_edit.setFocusableInTouchMode(false);
        m_pdf_title_edit.setFocusable(false);
        boolean enabled = m_pdf_title_edit.isEnabled();


        m_pdf_title_edit.setVisibility(View.GONE);
        // Writes the title into the shared document so m_init on a later intent finds it and does
        // not generate a new one.
        m_curDoc88Document.setM_title(m_title);
    }

    /**
     * toggleSoftInput flips the keyboard's state. It is skipped when the window already forces the
     * keyboard visible or when nothing holds focus.
     */
    public void showSoftInputView() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                && getCurrentFocus() != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void m_initData() {
        // Hands the document's own page list to the adapter again. m_delete uses the same call to
        // refresh the grid after removing pages.
        m_adapter.setNewData(m_curDoc88Document.getM_pageList());
    }

    /**
     * The adapter works on the document's page list. ItemTouchHelper with the library's drag
     * callback provides long-press dragging, and enableDragItem links the adapter to that helper.
     */
    private void m_initRVAdapter() {
        m_adapter = new M_DOC88PaperMult2PDFRVDragAdapter(this, m_curDoc88Document.getM_pageList());

        m_itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(m_adapter);
        m_itemTouchHelper = new ItemTouchHelper(m_itemDragAndSwipeCallback);
        m_itemTouchHelper.attachToRecyclerView(m_paper_mult_pdf_grid_rv);
        m_adapter.enableDragItem(m_itemTouchHelper);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In select mode a tap toggles the page in m_selectList and restyles the bottom
                // bar: enabled when at least one page is picked, greyed when none are.
                if (m_adapter.isM_selectMode()) {
                    if (m_selectList.contains(adapter.getItem(position))) {
                        m_selectList.remove((M_Doc88Paper) adapter.getItem(position));
                    } else {
                        m_selectList.add((M_Doc88Paper) adapter.getItem(position));
                    }

                    m_adapter.setM_selectData(m_selectList);

                    if (m_selectList.size() > 0) {
                        m_bottom_bar_style_has_select();
                    } else {
                        m_bottom_bar_style_nothting_select();
                    }
                } else {
                    // 进入编辑页面
                    Intent intent = new Intent(m_context, M_DOC88PaperScannerCropActivity.class);
                    // Outside select mode a tap opens the crop screen for that page. The bounds
                    // check means an out-of-range position still opens the crop screen, only
                    // without a "page" extra.
                    if (m_curDoc88Document.getM_pageList() != null && m_curDoc88Document.getM_pageList().size() > position) {
                        intent.putExtra("page", m_curDoc88Document.getM_pageList().get(position));
                    }
                    m_context.startActivity(intent);
                }
            }
        });

        m_adapter.setOnItemDragListener(new OnItemDragListener() {
            // Position where the current drag began, compared on release to tell a press that did
            // not move from a real reorder.
            int m_startPosition;

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                m_startPosition = pos;
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Releasing at the starting position outside select mode is treated as a long
                // press. It turns on select mode and slides in the operation bars. For example,
                // pressing the third item and letting go on the third item enters select mode.
                if (m_startPosition == pos && !m_adapter.isM_selectMode()) {
                    m_adapter.enableDragItem(m_itemTouchHelper);
                    m_adapter.setM_selectMode(true);
                    m_show_operation_bar();

                } else {
                    // The adapter has already moved the page from where the drag started to where
                    // it ended in the document's own page list, which it shares. m_save walks that
                    // list, so this order becomes the PDF page order. Example: [A,B,C,D] with
                    // start 0 and end 2 gives [B,C,A,D].
                }
            }
        });
    }


    private void m_initRV() {
        // Two columns. The grid order is the list order, which is the PDF page order.
        m_paper_mult_pdf_grid_rv.setAdapter(m_adapter);
        m_paper_mult_pdf_grid_rv.setLayoutManager(new GridLayoutManager(this, 2));
    }


    /**
     * Back unwinds one level at a time: first an open title edit is committed, then select mode is
     * left, and only then a dialog asks whether to discard. Confirming finishes the activity.
     * Nothing here clears the document held by the manager.
     */
    public void m_back(View view) {
        if (m_title != null && m_pdf_title_edit.hasFocus()) {
            m_endEditTitle(null);
        } else if (m_adapter.isM_selectMode()) {
            m_cancelSelect(null);
        } else {
            M_DOC88ConfirmDialog.Builder builder = new M_DOC88ConfirmDialog.Builder(this);
            builder.setTitle("提示")
                    .setMessage("确定丢弃吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    }).setPositiveButtonColor(R.color.doc88_gray_99).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButtonColor(R.color.doc88_blue);
            builder.create().show();


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through m_back, and returning true stops the default handling from
        // closing the screen without the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 返回键拦截事件
            m_back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void m_save(View view) {

        // While the title is being edited, the first press only commits the title. A second press
        // writes the PDF. An empty page list does nothing, without a message.
        if (m_title != null && m_pdf_title_edit.hasFocus()) {
            m_endEditTitle(null);
        } else {
            List<M_Doc88Paper> list = m_curDoc88Document.getM_pageList();

            if (list != null && list.size() > 0) {
                // 生成pdf

                Document document = null;
                PdfWriter pdfWriter = null;

                try {
                    // A4 with all margins zero, so image placement is set purely by the scaling
                    // and position below.
                    document = new Document(PageSize.A4, 0f, 0f, 0f, 0f);

                    M_DOC88Log.log("parentPath" + new File(m_curDoc88Document.getM_folderPath()));


                    if (m_title == null || m_title.length() <= 0) {
                        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String dataStr = dataFormat.format(curDate);
                        m_title = "新建文档" + dataStr;
                    }

                    // The file name is the title as it stands plus ".pdf", in the document's
                    // folder. FileOutputStream replaces any existing file with the same name.
                    String saveDocumentPath = new File(m_curDoc88Document.getM_folderPath()) + File.separator + m_title + ".pdf";
                    M_DOC88Log.log("读取本地文档，文档路径：" + saveDocumentPath);
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(saveDocumentPath));


                    // 设置压缩模式
                    pdfWriter.setCompressionLevel(PdfStream.NO_COMPRESSION);

                    // 生成水印
                    if (!M_Doc88DocumentManager.getInstance(getApplication()).m_isDoc88Vip) {
                        pdfWriter.setPageEvent(new M_DOC88Watermark());
                    }
                    document.open();
                    Image image;
                    // One PDF page per paper, in list order. The processed result image is
                    // preferred, and the original page image is used when there is none.
                    for (M_Doc88Paper paper : list) {
                        document.newPage();
                        if (paper.getPageResultPath() != null) {
                            image = Image.getInstance(paper.getPageResultPath());
                        } else {
                            image = Image.getInstance(paper.getM_pagePath());
                        }
                        // A4 is 595 by 842 points. The VIP path stretches the image to exactly
                        // that, ignoring its aspect ratio. The other path places the image at
                        // x=18, y=35 from the bottom left and sizes it 559 by 807. That leaves 18
                        // points on each side and a 35-point strip at the bottom, with the top
                        // edge flush.
                        if (M_Doc88DocumentManager.getInstance(getApplication()).m_isDoc88Vip) {
                            image.scaleAbsolute(PageSize.A4);
                        } else {
                            image.setAbsolutePosition(18, 35);
                            image.scaleAbsolute(PageSize.A4.getWidth() - 18 * 2, PageSize.A4.getHeight() - 35 * 1);
                        }
                        document.add(image);
                    }

                    M_DOC88Toast.showToast(this, "pdf已经保存到" + saveDocumentPath);


                    m_openDoc88PdfReader(saveDocumentPath);
                    M_DOC88Log.log("读取本地文档，文档路径：" + saveDocumentPath);

                } catch (Exception e) {
                    e.printStackTrace();
                    M_DOC88Toast.showToast(this, "生成pdf失败，请检查存储空间");
                } finally {
                    if (document != null) {
                        document.close();
                    }

                    if (pdfWriter != null) {
                        pdfWriter.close();
                    }
                }
            }

        }
    }

    /**
     * Starts two activities in this package by class name. The first is a main screen given the
     * path and a scanner-save flag. The second is a viewer launched with ACTION_VIEW and a Uri
     * parsed from the plain file path. The viewer is started last, so it opens above the main
     * screen.
     */
    private void m_openDoc88PdfReader(String localPath) {
        Intent intent1 = new Intent();
        intent1.setClassName(getPackageName(),
                "com.bravizo.lib.activity.M_MainActivity");
        intent1.putExtra("local_path", localPath);
        intent1.putExtra("is_scanner_save", true);
        this.startActivity(intent1);


        Uri path = Uri.parse(localPath);
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.bravizo.reader.core.M_MuPDFActivity");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(path);
        intent.putExtra("local_path", localPath);
        startActivity(intent);
    }


    public void m_toCaptureClick(View view) {
        // Capture button: opens the scanner for the same folder. It does not touch
        // m_isScannerStart, so the empty-document check in onResume stays in force.
        Intent intent = new Intent(m_context, M_DOC88PaperScannerActivity.class);
        intent.putExtra("folder_path",m_curDoc88Document.getM_folderPath());
        m_context.startActivity(intent);
    }

    private void m_show_operation_bar() {
        // Enters the select-mode look. The capture button hides at once. The default bar slides up
        // by its own height and becomes GONE when done. The bottom bar rises from one height
        // below, and the top bar drops from one height above.
        m_paper_scanner_capture.setVisibility(View.GONE);

        TranslateAnimation modelInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        modelInAnim.setDuration(ANIMATION_DURATION);
        modelInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_paper_2pdf_default_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_paper_2pdf_default_bar.startAnimation(modelInAnim);


        TranslateAnimation modelInAnim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        modelInAnim2.setDuration(ANIMATION_DURATION);
        modelInAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_paper_2pdf_botto_operation_bar.setVisibility(View.VISIBLE);
        m_paper_2pdf_botto_operation_bar.startAnimation(modelInAnim2);

        TranslateAnimation modelInAnim3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        modelInAnim3.setDuration(ANIMATION_DURATION);
        modelInAnim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_paper_2pdf_top_operation_bar.setVisibility(View.VISIBLE);
        m_paper_2pdf_top_operation_bar.startAnimation(modelInAnim3);

    }

    private void m_hide_operation_bar() {
        // Reverse of m_show_operation_bar. The capture button shows at once. The bottom bar slides
        // down and the top bar slides up, each becoming GONE at the end. The default bar is made
        // visible as it starts sliding back down from above.
        m_paper_scanner_capture.setVisibility(View.VISIBLE);

        TranslateAnimation modelInAnim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        modelInAnim2.setDuration(ANIMATION_DURATION);
        modelInAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_paper_2pdf_botto_operation_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_paper_2pdf_botto_operation_bar.startAnimation(modelInAnim2);

        TranslateAnimation modelInAnim3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        modelInAnim3.setDuration(ANIMATION_DURATION);
        modelInAnim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_paper_2pdf_top_operation_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_paper_2pdf_top_operation_bar.startAnimation(modelInAnim3);

        TranslateAnimation modelInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        modelInAnim.setDuration(ANIMATION_DURATION);
        modelInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_paper_2pdf_default_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_paper_2pdf_default_bar.startAnimation(modelInAnim);
    }

    /**
     * 底部操作栏的状态有 1 -- 选中样式  2 -- 没有选东西 3 -- 不能移动
     */

    private void m_bottom_bar_style_has_select() {
        // Style with at least one page selected: both buttons are enabled in white on blue.
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(this, R.color.white));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(this, R.color.doc88_blue));
        m_my_library_operation_bar_group.setEnabled(true);

        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(this, R.color.white));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(this, R.color.doc88_blue));
        m_my_library_operation_bar_delete.setEnabled(true);

        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(this, R.color.doc88_light_green));
    }


    private void m_bottom_bar_style_nothting_select() {
        // Style with nothing selected: both buttons are greyed out and disabled, so group and
        // delete cannot run on an empty selection.
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_66));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(this, R.color.doc88_gray_dd));

        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_66));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(this, R.color.doc88_gray_dd));
        m_my_library_operation_bar_delete.setEnabled(false);

        m_my_library_operation_bar_group.setEnabled(false);

        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(this, R.color.doc88_gray_aa));
    }


    private void m_bottom_bar_style_cannot_move() {

        // Mixed style: group is greyed out and disabled while delete stays enabled.
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_66));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(this, R.color.doc88_gray_dd));
        m_my_library_operation_bar_group.setEnabled(false);

        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(this, R.color.white));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(this, R.color.doc88_blue));
        m_my_library_operation_bar_delete.setEnabled(true);

        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }


    public void m_saveToAlbum(View view) {
        // Saves the selected page images to the gallery on AsyncTask's thread pool. A second tap
        // while this runs only shows a wait toast.
        if (!m_moving) {
            // 保存照片到相册
            m_moving = true;
            M_DOC88Toast.showToast(this, "开始保存");
            // The selection is copied so that changes to m_selectList during the background loop
            // do not affect which pages get saved.
            final List<M_Doc88Paper> selectedPages = new ArrayList<>(m_selectList);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (M_Doc88Paper paper : selectedPages) {
                        // Prefers the processed result image and falls back to the original page
                        // path when the result path is null or empty.
                        if (paper.getPageResultPath() != null && paper.getPageResultPath().length() > 0) {
                            M_DOC88GalleryUtil.addPhotoToGalleryUtil(M_DOC88PaperToPDFActivity.this, paper.getPageResultPath());
                        } else {
                            M_DOC88GalleryUtil.addPhotoToGalleryUtil(M_DOC88PaperToPDFActivity.this, paper.getM_pagePath());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the main thread after all pages are copied. It clears the busy flag
                    // and leaves select mode.
                    super.onPostExecute(aVoid);
                    M_DOC88Toast.showToast(M_DOC88PaperToPDFActivity.this, "已保存到相册");
                    m_moving = false;

                    m_cancelSelect(null);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            M_DOC88Toast.showToast(this, "保存中，请稍后");
        }

    }

    public void m_delete(View view) {

        // removeAll drops every page equal to any selected page from the shared list. The grid is
        // then refreshed and select mode ends. The image files themselves are not touched here.
        m_curDoc88Document.getM_pageList().removeAll(m_selectList);
        m_adapter.setNewData(m_curDoc88Document.getM_pageList());
        m_cancelSelect(null);

    }

    public void m_cancelSelect(View view) {
        // Clears the selection, turns off select mode in the adapter, and slides the bars back
        // out. The bottom bar colours are left as they were.
        m_selectList.clear();
        m_adapter.setM_selectMode(false);

        m_hide_operation_bar();

    }

    public void m_selectAll(View view) {
        // 如果列表已经全被选中，再次点击取消选中，否则选中全部
        if (m_selectList.size() == m_curDoc88Document.getM_pageList().size()) {
            m_selectList.clear();
        } else {
            m_selectList.clear();
            m_selectList.addAll(m_curDoc88Document.getM_pageList());
        }
        m_adapter.setM_selectData(m_selectList);

        if (m_selectList.size() > 0) {
            m_bottom_bar_style_has_select();
        } else {
            m_bottom_bar_style_nothting_select();
        }

    }

}
