/*
 * Collects post text and up to nine local images, then hands them to NewsPublishPresenter. The
 * same m_file_list object is given to the image adapter and to the presenter, so additions and
 * removals made here are visible to both. m_presenter.m_start runs at creation and again after
 * images are picked. The presenter answers through the contract methods for the waiting dialog,
 * m_refreshImages and m_onPublished.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_NewsImageAttachmentViewAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.diyview.ChatEditText;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.news.publish.NewsPublishContract;
import com.bravizo.lib.news.publish.NewsPublishPresenter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布状态：文字（最多260字）和最多9张图片。extras（可选）：content 预填文字，file_list 本地图片路径。
 * 发布成功返回 resultCode 1（请求码 727）。上传和发布由 NewsPublishPresenter 完成。
 */
public class M_NewsPublishActivity extends M_BaseActivity implements NewsPublishContract.View {

    private ChatEditText m_news_public_content;
    private M_NewsImageAttachmentViewAdapter m_adapter;
    /**
     * m_addImages keeps the entries unique by path and their count at nine or fewer.
     */
    private List<M_FileToUpload> m_file_list = new ArrayList<>();
    private NewsPublishPresenter m_presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_publish);
        m_news_public_content = findViewById(R.id.news_public_content);
        RecyclerView m_news_public_upload_image_grid = findViewById(R.id.news_public_upload_image_grid);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.news_public_confirm_btn).setOnClickListener(this::m_submit);
        findViewById(R.id.news_public_upload_image_btn).setOnClickListener(this::m_onAddImageClick);

        m_news_public_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 状态不超过260字
                if (m_news_public_content.getText().toString().length() > 260) {
                    m_news_public_content.setText(m_news_public_content.getText().toString().substring(0, 260));
                    m_toast("状态不能超过260字");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        String content = getIntent().getStringExtra("content");
        if (content != null) m_news_public_content.setText(content);
        // Images from the extras are added before the adapter exists, so no refresh is needed
        // here.
        m_addImages(getIntent().getStringArrayListExtra("file_list"));

        m_adapter = new M_NewsImageAttachmentViewAdapter(this, m_file_list);
        m_adapter.setOnItemClickListener((adapter, view, position) -> m_deleteImage(m_file_list.get(position)));
        m_news_public_upload_image_grid.setAdapter(m_adapter);
        m_news_public_upload_image_grid.setLayoutManager(new GridLayoutManager(this, M_AppContext.m_document_grid_column));

        // The constructor's result is not kept. m_presenter is assigned only in setPresenter, so
        // that must have been called by the next line.
        new NewsPublishPresenter(this, m_file_list);
        m_presenter.m_start();
    }

    /** 只加入存在的本地图片，最多9张 */
    private void m_addImages(List<String> paths) {
        if (paths == null) return;
        for (String path : paths) {
            // Missing files and directories are skipped silently, before the limit is checked.
            if (path == null || !new File(path).isFile()) continue;
            boolean has = false;
            for (M_FileToUpload m : m_file_list) {
                // Duplicates are matched by their exact path string.
                if (m.m_file_path.equals(path)) has = true;
            }
            if (has) continue;
            // Example: with 7 images and 4 new paths, two are added, the third triggers the toast,
            // and the rest are dropped.
            if (m_file_list.size() >= 9) {
                m_toast("图片不能超过9张");
                break;
            }
            m_file_list.add(new M_FileToUpload(path));
        }
    }

    public void m_onAddImageClick(View view) {
        if (m_file_list.size() >= 9) {
            m_toast("图片不能超过9张");
            return;
        }
        Intent intent = new Intent(this, M_ImageBrowerActivity.class);
        // The picker is told how many more images it may return. m_addImages still enforces the
        // cap on whatever comes back.
        intent.putExtra("need_file_num", 9 - m_file_list.size());
        startActivityForResult(intent, 733);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 733 && resultCode == 1 && data != null) {
            m_addImages(data.getStringArrayListExtra("file_list"));
            m_refreshImages();
            // Runs again after images are added, so the presenter can act on the new entries.
            m_presenter.m_start();
        }
    }

    private void m_deleteImage(final M_FileToUpload file) {
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setTitle("提示").setMessage("确定删除该图片吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An upload still running for this image is cancelled before its entry is
                        // removed.
                        if (file.m_call != null) file.m_call.cancel();
                        m_file_list.remove(file);
                        m_refreshImages();
                        dialog.dismiss();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void m_submit(View view) {
        MobclickAgent.onEvent(this, "personal_my_state_add_confir_click");
        m_presenter.m_publish(m_news_public_content.getText().toString());
    }

    public void m_refreshImages() {
        m_adapter.notifyDataSetChanged();
    }

    public void m_onPublished() {
        // Result code 1 is what the opener checks; the main screen reloads the circle for request
        // 727.
        setResult(1);
        finish();
    }

    @Override
    public void setPresenter(NewsPublishContract.Presenter p_presenter) {
        m_presenter = (NewsPublishPresenter) p_presenter;
    }

    @Override
    public void m_showWaitting() {
        // The contract's method names are mapped onto the base screen's waiting-dialog helpers.
        m_showWaiting();
    }

    @Override
    public void m_hideWaitting() {
        m_hideWaiting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after super.onDestroy.
        m_presenter.m_destory();
    }
}
