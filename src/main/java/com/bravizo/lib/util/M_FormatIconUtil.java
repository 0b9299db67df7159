/*
 * Picks a bundled file-type icon for a document format string and has Picasso load it into an
 * ImageView, in four size or style variants: small square, medium square, document row and
 * document cover. Each variant lowercases the format, compares it against fixed extensions, and
 * maps related extensions such as doc and docx or xls and xlsx to one shared icon. A format that a
 * variant does not list gets that variant's unknown icon, while a null context, view or format
 * leaves the view untouched. Only the medium square variant tells its caller whether the format
 * was recognised.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.widget.ImageView;

import com.bravizo.lib.R;
import com.squareup.picasso.Picasso;

/**
 * Format icon setting
 */
public class M_FormatIconUtil {

    /**
     * Format icon setting for square(small)
     *
     * @param context
     * @param iv
     * @param format
     */
    public static void m_setFormatIconSquareS(Context context, ImageView iv, String format) {
        // A null context, view or format makes the method do nothing, so the view keeps whatever
        // image it already showed.
        if (context == null || iv == null || format == null) {

        } else {
            // Matching lowercases first, so "PDF" and "Pdf" both pick the PDF icon; each branch
            // tests exact equality, so the order of the branches never changes which icon is
            // chosen.
            if (format.toLowerCase().equals("pdf")) {
                // Picasso loads the drawable resource into the view, and the image may appear only
                // after this method has returned.
                Picasso.with(context).load(R.mipmap.icon_lib_s_pdf).into(iv);
            } else if (format.toLowerCase().equals("xdf")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_xdf).into(iv);
            } else if (format.toLowerCase().equals("epub")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_epub).into(iv);
            } else if (format.toLowerCase().equals("doc")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_doc).into(iv);
            } else if (format.toLowerCase().equals("docx")) {
                // Newer Office extensions reuse the older format's icon: "docx" shows the doc
                // icon, and the same holds for xlsx and pptx below.
                Picasso.with(context).load(R.mipmap.icon_lib_s_doc).into(iv);
            } else if (format.toLowerCase().equals("xls")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_xls).into(iv);
            } else if (format.toLowerCase().equals("xlsx")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_xls).into(iv);
            } else if (format.toLowerCase().equals("ppt")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_ppt).into(iv);
            } else if (format.toLowerCase().equals("pptx")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_ppt).into(iv);
            } else if (format.toLowerCase().equals("txt")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_txt).into(iv);
            } else if (format.toLowerCase().equals("mobi")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_mobi).into(iv);
            } else if (format.toLowerCase().equals("azw") || format.toLowerCase().equals("azw3") || format.toLowerCase().equals("azw4")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_azw).into(iv);
            } else if (format.toLowerCase().equals("md")) {
                Picasso.with(context).load(R.mipmap.icon_lib_s_md).into(iv);
            } else {
                // Anything unlisted ends here and gets the small unknown icon, including an empty
                // string or an extension with a leading dot such as ".pdf".
                Picasso.with(context).load(R.mipmap.icon_lib_s_unknown).into(iv);
            }
        }
    }

    /**
     * Format icon setting for square(medium)
     *
     * @param context
     * @param iv
     * @param format
     */
    public static int m_setFormatIconSquareM(Context context, ImageView iv, String format) {
        // Unlike the other variants, a null argument here is reported to the caller as -1 through
        // the final return, without loading anything.
        if (context == null || iv == null || format == null) {

        } else {
            if (format.toLowerCase().equals("pdf")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_pdf).into(iv);
            } else if (format.toLowerCase().equals("文件夹")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_folder).into(iv);
            } else if (format.toLowerCase().equals("xdf")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_xdf).into(iv);
            } else if (format.toLowerCase().equals("epub")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_epub).into(iv);
            } else if (format.toLowerCase().equals("doc")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_doc).into(iv);
            } else if (format.toLowerCase().equals("docx")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_doc).into(iv);
            } else if (format.toLowerCase().equals("xls")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_xls).into(iv);
            } else if (format.toLowerCase().equals("xlsx")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_xls).into(iv);
            } else if (format.toLowerCase().equals("ppt")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_ppt).into(iv);
            } else if (format.toLowerCase().equals("pptx")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_ppt).into(iv);
            } else if (format.toLowerCase().equals("txt")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_txt).into(iv);
            } else if (format.toLowerCase().equals("jpg")) {
                // The medium variant treats jpg, jpeg, png and gif as one picture type and shows
                // the jpg icon for all four.
                Picasso.with(context).load(R.mipmap.icon_lib_middle_jpg).into(iv);
            } else if (format.toLowerCase().equals("jpeg")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_jpg).into(iv);
            } else if (format.toLowerCase().equals("png")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_jpg).into(iv);
            } else if (format.toLowerCase().equals("gif")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_jpg).into(iv);
            } else if (format.toLowerCase().equals("zip")) {
                // Archives share one icon: both zip and rar show the zip image.
                Picasso.with(context).load(R.mipmap.icon_lib_middle_zip).into(iv);
            } else if (format.toLowerCase().equals("rar")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_zip).into(iv);
            } else if (format.toLowerCase().equals("azw") || format.toLowerCase().equals("azw3") || format.toLowerCase().equals("azw4")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_azw).into(iv);
            } else if (format.toLowerCase().equals("mobi")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_mobi).into(iv);
            } else if (format.toLowerCase().equals("md")) {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_md).into(iv);
            } else {
                Picasso.with(context).load(R.mipmap.icon_lib_middle_unknown).into(iv);
                // An unrecognised format still has the unknown icon drawn but returns -1, so the
                // caller can tell the difference: "bmp" yields -1 while "gif" yields 1.
                return -1;
            }
            // Every recognised branch reaches this line, so 1 means a specific icon was chosen.
            return 1;
        }
        return -1;
    }

    /**
     * Format icon setting for Doc
     *
     * @param context
     * @param iv
     * @param format
     */
    public static void m_setFormatIconRect(Context context, ImageView iv, String format) {
        // Same null guard as the square variants: nothing is loaded and the view is left as it
        // was.
        if (context == null || iv == null || format == null) {

        } else {
            if (format.toLowerCase().equals("pdf")) {
                Picasso.with(context).load(R.mipmap.icon_doc_pdf).into(iv);
            } else if (format.toLowerCase().equals("xdf")) {
                Picasso.with(context).load(R.mipmap.icon_doc_xdf).into(iv);
            } else if (format.toLowerCase().equals("epub")) {
                Picasso.with(context).load(R.mipmap.icon_doc_epub).into(iv);
            } else if (format.toLowerCase().equals("doc")) {
                Picasso.with(context).load(R.mipmap.icon_doc_doc).into(iv);
            } else if (format.toLowerCase().equals("docx")) {
                Picasso.with(context).load(R.mipmap.icon_doc_doc).into(iv);
            } else if (format.toLowerCase().equals("xls")) {
                Picasso.with(context).load(R.mipmap.icon_doc_xls).into(iv);
            } else if (format.toLowerCase().equals("xlsx")) {
                Picasso.with(context).load(R.mipmap.icon_doc_xls).into(iv);
            } else if (format.toLowerCase().equals("ppt")) {
                Picasso.with(context).load(R.mipmap.icon_doc_ppt).into(iv);
            } else if (format.toLowerCase().equals("pptx")) {
                Picasso.with(context).load(R.mipmap.icon_doc_ppt).into(iv);
            } else if (format.toLowerCase().equals("txt")) {
                Picasso.with(context).load(R.mipmap.icon_doc_txt).into(iv);
            } else if (format.toLowerCase().equals("png")) {
                // The document row variant maps png, jpg and jpeg to a generic picture icon; gif
                // is not listed here, so "gif" gets the unknown icon in this style.
                Picasso.with(context).load(R.mipmap.icon_doc_pic).into(iv);
            } else if (format.toLowerCase().equals("jpg")) {
                Picasso.with(context).load(R.mipmap.icon_doc_pic).into(iv);
            } else if (format.toLowerCase().equals("jpeg")) {
                Picasso.with(context).load(R.mipmap.icon_doc_pic).into(iv);
            } else if (format.toLowerCase().equals("zip")) {
                Picasso.with(context).load(R.mipmap.icon_doc_zip).into(iv);
            } else if (format.toLowerCase().equals("rar")) {
                Picasso.with(context).load(R.mipmap.icon_doc_zip).into(iv);
            } else if (format.toLowerCase().equals("mobi")) {
                Picasso.with(context).load(R.mipmap.icon_doc_mobi).into(iv);
            } else if (format.toLowerCase().equals("azw") || format.toLowerCase().equals("azw3") || format.toLowerCase().equals("azw4")) {
                Picasso.with(context).load(R.mipmap.icon_doc_azw).into(iv);
            } else if (format.toLowerCase().equals("md")) {
                Picasso.with(context).load(R.mipmap.icon_doc_md).into(iv);
            } else {

                // Fallback for any unlisted or empty format in the document row style.
                Picasso.with(context).load(R.mipmap.icon_doc_unknown).into(iv);
            }

        }


    }

    /**
     * Format icon setting for Doc cover
     *
     * @param context
     * @param iv
     * @param format
     */
    public static void m_setFormatIconRectCover(Context context, ImageView iv, String format) {
        // The cover variant lists only document and e-book formats, so image and archive
        // extensions such as "png" or "zip" reach the unknown cover below.
        if (context == null || iv == null || format == null) {

        } else {
            if (format.toLowerCase().equals("pdf")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_pdf).into(iv);
            } else if (format.toLowerCase().equals("xdf")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_xdf).into(iv);
            } else if (format.toLowerCase().equals("epub")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_epub).into(iv);
            } else if (format.toLowerCase().equals("doc")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_doc).into(iv);
            } else if (format.toLowerCase().equals("docx")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_doc).into(iv);
            } else if (format.toLowerCase().equals("xls")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_xls).into(iv);
            } else if (format.toLowerCase().equals("xlsx")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_xls).into(iv);
            } else if (format.toLowerCase().equals("ppt")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_ppt).into(iv);
            } else if (format.toLowerCase().equals("pptx")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_ppt).into(iv);
            } else if (format.toLowerCase().equals("txt")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_txt).into(iv);
            } else if (format.toLowerCase().equals("mobi")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_mobi).into(iv);
            } else if (format.toLowerCase().equals("azw") || format.toLowerCase().equals("azw3") || format.toLowerCase().equals("azw4")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_azw).into(iv);
            } else if (format.toLowerCase().equals("md")) {
                Picasso.with(context).load(R.mipmap.icon_doc_cover_md).into(iv);
            } else {
                // Unlisted formats, including every image and archive type, get the unknown cover.
                Picasso.with(context).load(R.mipmap.icon_doc_cover_unknown).into(iv);
            }
        }
    }
}
