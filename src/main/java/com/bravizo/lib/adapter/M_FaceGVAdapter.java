/*
 * Fills a grid of emoticon cells from a list of asset file names, loading each PNG from the
 * emot/png asset folder and showing its path as text. Cell views are cached in a ViewHodler kept
 * as the view tag.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 功能：GridView的适配器
 */
public class M_FaceGVAdapter extends BaseAdapter {
    private static final String TAG = "FaceGVAdapter";
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 每个表情的名称
     */
    private List<String> list;

    public M_FaceGVAdapter(List<String> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    /**
     * Drops the context reference; getView needs mContext for inflation and asset access, so no
     * cells should be bound after this.
     */
    public void clear() {
        mContext = null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.chat_face_image, null);
            hodler.iv = (ImageView) convertView.findViewById(R.id.chart_face_img);
            hodler.tv=(TextView)convertView.findViewById(R.id.chart_face_text);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // Try-with-resources closes the asset stream after decoding; if the asset cannot be
        // opened, the error is only printed and the image view keeps what it showed before.
        try (InputStream in = mContext.getAssets().open("emot/png/" + list.get(position))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            hodler.iv.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The label is the full asset path, for example emot/png/a.png for the list entry a.png.
        hodler.tv.setText("emot/png/" + list.get(position));
        return convertView;
    }

    class ViewHodler {
        ImageView iv;
        TextView tv;
    }

}
