package com.bravizo.lib.mdtopdf.export;

import android.content.Context;

import com.bravizo.lib.mdtopdf.markdown.M_Block;

import java.util.List;

//装饰接口
public interface M_Decorator {
	//开始工作
	public void beginWork(String outDir);
	//结束工作
	public void afterWork(Context ctx, String outDir, String outName);

	//装饰block
	public void decorate(List<M_Block> blocks);
}
