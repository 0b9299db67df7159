/*
 * Builds a text-selection popup with a main card (copy, share, note entry), a note card (four line
 * styles, delete, five-colour picker) and a separate hotspot-delete card. Constructor flags choose
 * which cards and entries start visible, and the preset colour marks one swatch. Each action tap
 * goes to the DialogStutas callback set through setOnDialogListener. That field is read at tap
 * time, so the callback may be attached after construction. Without a callback, taps only switch
 * cards or change the swatch selection. Closing the popup also calls the callback's dismiss().
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PostilPaintColorAdapter2;
import com.bravizo.lib.model.PaintSettingsBean;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class M_TipViewPopup extends BasePopupWindow {
    /**
     * Assigned only by onViewCreated. Its null initializer runs after super(context) returns, so a
     * value stored during the super constructor would be overwritten.
     */
    private View contentView = null;
    private Context context;
    /**
     * Callback for every action. Each handler checks it for null when tapped.
     */
    DialogStutas dialogStutas;
    /**
     * isShowPosTil shows the note entry, color preselects a swatch, isDeletePostil shows note
     * delete, and isPointDelete switches to the hotspot-delete card only.
     */
    public M_TipViewPopup(Context context, boolean isShowPosTil, String color, boolean isDeletePostil, boolean isPointDelete) {
        super(context);
        this.context = context;
        // The lookups below read contentView, so onViewCreated must have run by the time
        // setContentView returns.
        setContentView(createPopupById(R.layout.popup_tipview_group));

        View pointDeleteCv = contentView.findViewById(R.id.pointDeleteCv);
        View groupCv = contentView.findViewById(R.id.groupCv);
        View copyTv = contentView.findViewById(R.id.copyTv);
        View shareTv = contentView.findViewById(R.id.shareTv);
        View postilLl = contentView.findViewById(R.id.postilLl);
        View postilCv = contentView.findViewById(R.id.postilCv);
        View backIm = contentView.findViewById(R.id.backIm);
        //删除笔记
        View postilDelete = contentView.findViewById(R.id.postilDelete);
//        编辑笔记
        View postilGl = contentView.findViewById(R.id.postilGL);
        View postilXh = contentView.findViewById(R.id.postilXH);
        View postilBl = contentView.findViewById(R.id.postilBL);
        View postilSc = contentView.findViewById(R.id.postilSC);
        //颜色
        RecyclerView colorRv = (RecyclerView) contentView.findViewById(R.id.colorRv);

        //判断是否是图片热点显示
        if (isPointDelete) {
            // In hotspot mode both note cards are hidden and only the delete card shows;
            // isShowPosTil and isDeletePostil are then ignored.
            groupCv.setVisibility(View.GONE);
            postilCv.setVisibility(View.GONE);
            pointDeleteCv.setVisibility(View.VISIBLE);
        }else {
            // Otherwise the main card keeps its layout visibility, and the flags only toggle the
            // note entry and the note delete action.
            postilLl.setVisibility(isShowPosTil ? View.VISIBLE : View.GONE);
            postilDelete.setVisibility(isDeletePostil ? View.VISIBLE : View.GONE);
            pointDeleteCv.setVisibility(View.GONE);
        }
        // Built in both modes, so the preset colour is marked either way.
        initColorList(colorRv,color);
        //点击复制
        copyTv.setOnClickListener(v -> {
            if (dialogStutas != null) {
                dialogStutas.copy();
            }
        });
//        点击分享
        shareTv.setOnClickListener(v -> {
            if (dialogStutas != null) {
                dialogStutas.share();
            }
        });
//        切换批注
        postilLl.setOnClickListener(v -> {
            // Switches cards inside the same popup; backIm below switches back.
            groupCv.setVisibility(View.GONE);
            postilCv.setVisibility(View.VISIBLE);
        });
        backIm.setOnClickListener(v -> {
            groupCv.setVisibility(View.VISIBLE);
            postilCv.setVisibility(View.GONE);
        });
//        点击高亮笔记
        postilGl.setOnClickListener(v -> {
            if (dialogStutas != null) {
                // postil receives one of four fixed style labels, so the callback must compare
                // against these exact strings.
                dialogStutas.postil("高亮");
            }
        });
//        点击下划线笔记
        postilXh.setOnClickListener(v -> {
            if (dialogStutas != null) {
                dialogStutas.postil("下划线");
            }
        });
//        点击波浪线笔记
        postilBl.setOnClickListener(v -> {
            if (dialogStutas != null) {
                dialogStutas.postil("波浪线");
            }
        });
//        点击删除线笔记
        postilSc.setOnClickListener(v -> {
            if (dialogStutas != null) {
                dialogStutas.postil("删除线");
            }
        });
//        点击删除笔记
        postilDelete.setOnClickListener(v -> {
            if (dialogStutas != null) {
                // Shares delete() with the hotspot card below.
                dialogStutas.delete();
            }
        });
        //点击删除热点
        pointDeleteCv.setOnClickListener(v-> {
                if (dialogStutas != null) {
                    dialogStutas.delete();
                }
            });
    }

    @Override
    public void onViewCreated(View contentView) {
        // Receives the inflated layout that the constructor's lookups use.
        this.contentView = contentView;
    }

    @Override
    public void dismiss() {
        // The popup closes first, then the callback is told.
        super.dismiss();
        if (null != dialogStutas) {
            dialogStutas.dismiss();
        }
    }

    /**
     * Builds five fixed swatches and marks as selected the one whose hex string equals color; a
     * null or unknown color leaves none selected. For example, with "#4ED785" only the second
     * swatch starts selected.
     */
    private void initColorList(RecyclerView colorRv, String color) {
        List<PaintSettingsBean> list = new ArrayList<>();
        PaintSettingsBean paintSettingsBean1 = new PaintSettingsBean();
        paintSettingsBean1.setColor("#FFFF02");
        paintSettingsBean1.setSelect("#FFFF02".equals(color) ? true : false);
        PaintSettingsBean paintSettingsBean2 = new PaintSettingsBean();
        paintSettingsBean2.setColor("#4ED785");
        paintSettingsBean2.setSelect("#4ED785".equals(color) ? true : false);
        PaintSettingsBean paintSettingsBean3 = new PaintSettingsBean();
        paintSettingsBean3.setColor("#CD96FF");
        paintSettingsBean3.setSelect("#CD96FF".equals(color) ? true : false);
        PaintSettingsBean paintSettingsBean4 = new PaintSettingsBean();
        paintSettingsBean4.setColor("#FF8000");
        paintSettingsBean4.setSelect("#FF8000".equals(color) ? true : false);
        PaintSettingsBean paintSettingsBean5 = new PaintSettingsBean();
        paintSettingsBean5.setColor("#FF3029");
        paintSettingsBean5.setSelect("#FF3029".equals(color) ? true : false);
        list.add(paintSettingsBean1);
        list.add(paintSettingsBean2);
        list.add(paintSettingsBean3);
        list.add(paintSettingsBean4);
        list.add(paintSettingsBean5);
        M_PostilPaintColorAdapter2 m_adapter = new M_PostilPaintColorAdapter2(list);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears every flag and then sets the tapped one, so at most one swatch is ever
                // selected. For example, tapping position 4 passes "#FF3029" to selectColor before
                // the grid redraws.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                list.get(position).setSelect(true);
                if (dialogStutas != null) {
                    dialogStutas.selectColor(list.get(position).getColor());
                }
                m_adapter.notifyDataSetChanged();
            }
        });
        // Five spans for five items puts every swatch in one row.
        colorRv.setLayoutManager(new GridLayoutManager(context, 5, GridLayoutManager.VERTICAL,false));
        colorRv.setAdapter(m_adapter);
    }
    /**
     * Replaces any earlier callback and returns this for chaining after the constructor.
     */
    public M_TipViewPopup setOnDialogListener(DialogStutas dialogStutas) {
        this.dialogStutas = dialogStutas;
        return this;
    }

    /**
     * Receives the popup's actions: copy and share from the main card, postil with a style label,
     * delete from either delete control, selectColor with the tapped hex string, and dismiss after
     * the popup closes.
     */
    public interface DialogStutas {
        void copy();
        void share();
        //存在参数 用于笔记的四种模式
        void postil(String t);
        void delete();
        void dismiss();
        void selectColor(String color);
    }

}
