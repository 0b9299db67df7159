/*
 * A DrawerLayout that measures itself with exact specs and ignores touch and drag events unless
 * the public m_isActive flag is true.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class M_DrawerLayout extends DrawerLayout {

	//是否在活动状态
	public boolean m_isActive = false;
	
	public M_DrawerLayout(Context context) {
		super(context);
	}

	public M_DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public M_DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are rebuilt as EXACTLY with their given sizes, because DrawerLayout rejects
        // specs that are not exact; a wrap_content parent can therefore still lay this view out.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
   
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Touches are ignored while m_isActive is false, which is the default. Returning false
    	// means the rest of the gesture is not delivered here.
    	if(m_isActive){
            return super.onTouchEvent(ev);
    	}
    	return false;
    }
    
    @Override
    public boolean onDragEvent(DragEvent event) {
    	// Drag events use the same gate as touches and reach the drawer only while m_isActive is
    	// true.
    	if(m_isActive){
    		return super.onDragEvent(event);
    	}
    	return false;
    }

}
