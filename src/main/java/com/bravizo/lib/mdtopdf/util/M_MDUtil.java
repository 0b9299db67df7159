/*
 * Converts Markdown to HTML. The File overload reads the whole file into one string and passes it
 * to the String overload, which has M_MDAnalyzer split the text into blocks and a new
 * M_HTMLDecorator render them. Errors while reading the file are printed and turn into a null
 * result, as does a null string.
 */
package com.bravizo.lib.mdtopdf.util;

import com.bravizo.lib.mdtopdf.export.M_HTMLDecorator;
import com.bravizo.lib.mdtopdf.markdown.M_Block;
import com.bravizo.lib.mdtopdf.markdown.M_MDAnalyzer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/**
 * 输入markdown文本
 * 输出 html
 */
public class M_MDUtil {

    /**
     * 将markdown文档转换成html
     * @return HTML,出错返回NULL
     */
    public static String markdown2Html(File file){

        BufferedReader bufferedReader= null;
        try {
            // FileReader decodes the file with the platform default charset.
            bufferedReader = new BufferedReader(new FileReader(file));
            StringBuffer content=new StringBuffer();
            String line=bufferedReader.readLine();
            while ( line!=null) {
                content.append(line);
                // readLine strips line terminators, so each line gets "\n" back; every line, the
                // last included, ends with one, and "\r\n" files come out with plain "\n".
                content.append("\n");

                line= bufferedReader.readLine();

            }
            // Returning inside try still runs the finally block, so the reader is closed before
            // the HTML is handed back.
            return markdown2Html(content.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally {
            if(bufferedReader!=null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *
     * 将markdown文档转换成html
     * @return HTML,输入为NULL时返回NULL
     */
    public static String markdown2Html(String content){
        if(content==null){
            return null;
        }else {
            // A fresh decorator per call means nothing carries over between conversions; decorate
            // is called with the blocks before outputHtml.
            List<M_Block> blocks=M_MDAnalyzer.analyze(new BufferedReader(new StringReader(content)));
            M_HTMLDecorator decorator=new M_HTMLDecorator();
            decorator.decorate(blocks);
            return  decorator.outputHtml();
        }
    }

    public static  void main(String []args){
        // Manual check that prints the HTML for a relative sample path, or null if that file
        // cannot be read.
        System.out.println(markdown2Html( new File("test_file/test_file2.md")));
    }
}
