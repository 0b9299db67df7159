/*
 * Callback reporting a clicked list item's view and its position.
 */
package com.bravizo.reader.imagebrowser.adapter;

import android.view.View;

public interface OnRecyclerItemClickListener {
    public  void click(View v, int position);
}
