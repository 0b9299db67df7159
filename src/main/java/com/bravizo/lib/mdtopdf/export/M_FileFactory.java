/*
 * Turns Markdown text into a PDF through M_HTMLDecorator. The File, InputStream and String
 * overloads all become a BufferedReader; M_MDAnalyzer then parses it into blocks. The blocks go
 * through beginWork, decorate and afterWork in that order. The decorator's success and exception
 * callbacks are passed on to the caller's OnFileCallBack.
 */
package com.bravizo.lib.mdtopdf.export;

import android.content.Context;

import com.bravizo.lib.mdtopdf.markdown.M_Block;
import com.bravizo.lib.mdtopdf.markdown.M_MDAnalyzer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class M_FileFactory {
	/**
	 * Public and changeable; it sets the charset for the File and InputStream overloads. The
	 * String overload reads characters, so this field has no effect on it.
	 */
	public static String Encoding = "UTF-8";

	public static void produce(Context ctx, File file, String outDir, String outName, OnFileCallBack listener) throws FileNotFoundException, UnsupportedEncodingException{
		// An unknown Encoding name throws the checked UnsupportedEncodingException here. The
		// InputStream overload uses Charset.forName, which throws an unchecked exception instead.
		InputStreamReader fi = new InputStreamReader(new FileInputStream(file), Encoding);
		BufferedReader br = new BufferedReader(fi);
		produce(ctx, br,outDir,outName,listener);
	}

	public static void produce(Context ctx, InputStream ins, String outDir, String outName, OnFileCallBack listener) throws FileNotFoundException{
		InputStreamReader fi = new InputStreamReader(ins,Charset.forName(Encoding));
		BufferedReader br = new BufferedReader(fi);
		produce(ctx, br,outDir,outName,listener);
	}
	
	public static void produce(Context ctx, String text,String outDir,String outName, OnFileCallBack listener) throws FileNotFoundException{
		BufferedReader fi = new BufferedReader(new StringReader(text));
		produce(ctx, fi,outDir,outName,listener);
	}

	public static void produce(Context ctx, BufferedReader fi, String outDir, String outName, OnFileCallBack listener) throws FileNotFoundException{
		List<M_Block> blocks;
		try {
			blocks = M_MDAnalyzer.analyze(fi);
		} catch (RuntimeException e) {
			// A read error partway through the text ends in onException, not in a truncated PDF.
			e.printStackTrace();
			listener.onException();
			return;
		}
		produce(ctx, blocks,outDir,outName,listener);
	}

	public static void produce(Context ctx, List<M_Block> blocks, String outDir, String outName, final OnFileCallBack listener) throws FileNotFoundException{
		M_HTMLDecorator decorator = new M_HTMLDecorator();
		// The decorator needs this order: set up for outDir, turn the blocks into content, then
		// finish with the output name.
		decorator.beginWork(outDir);
		decorator.decorate(blocks);
		decorator.afterWork(ctx,outDir,outName);
		// The callback is attached after afterWork returns; success gives the produced file.
		decorator.setOnFileToPdfListener(new M_HTMLDecorator.ToPdfInterface() {
			@Override
			public void success(File file) {
				listener.onSuccess(file);
			}

			@Override
			public void exception() {
				listener.onException();
			}
		});
	}
	/**
	 * Returns the text after the last dot, for example "a.tar.gz" gives "gz". A null name or a
	 * name without a dot gives an empty string.
	 */
	private static String getExtOfFile(String fileName){
        if(fileName==null) {
            return "";
        }
		int p=fileName.lastIndexOf(".");
		if(p<0){
			return "";
		}
		return fileName.substring(p+1);
	}

	public interface OnFileCallBack {
		//成功
		public void onSuccess(File file);

		//异常
		public void onException();
	}
}
