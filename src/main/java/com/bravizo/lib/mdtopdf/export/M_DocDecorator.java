/*
 * Word export decorator: both lifecycle methods do nothing, and decorate always throws a
 * RuntimeException saying Word doc export is not supported.
 */
package com.bravizo.lib.mdtopdf.export;

import android.content.Context;

import com.bravizo.lib.mdtopdf.markdown.M_Block;

import java.util.List;

public class M_DocDecorator implements M_Decorator {

	@Override
	public void beginWork(String outDir) {
		
	}

	@Override
	public void afterWork(Context ctx, String outDir, String outName) {
		
	}

	@Override
	public void decorate(List<M_Block> blocks) {
		throw new RuntimeException("暂未支持word doc文档的导出");
	}
}
