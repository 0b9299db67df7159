/*
 * Shows the text passed in the scan_result extra and closes when the back view is tapped.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;

/**
 * 扫描结果
 */
public class M_ScannerSimpleResultActivity extends M_BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_simple_result);
        Intent intent = getIntent();
        String result = intent.getStringExtra("scan_result");
        // With no extra, or no result view in the layout, the text view keeps its layout contents.
        if(result!=null){
            TextView textView =(TextView)findViewById(R.id.scanner_simple_result);
            if(textView!=null){
                textView.setText(result);
            }
        }
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
    }

    public void m_goBack(View view){
        this.finish();
    }
}
