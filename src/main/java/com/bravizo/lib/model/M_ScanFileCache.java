/*
 * Plain mutable holder for the results of a file scan: the files found, directories already
 * scanned, scroll offsets, string-keyed edit times and per-format counters that all start at zero.
 */
package com.bravizo.lib.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class M_ScanFileCache {
	public List<String> m_staticDocFiles = new ArrayList<String>();
	public List<String> m_scannedDir = new ArrayList<String>();
	public int offsetY;
	public int positionY;
	public HashMap<String, Long> m_editTimes = new HashMap<String, Long>();
	public int m_xdf_count = 0;
	public int m_epub_count = 0;
	public int m_txt_count = 0;
	public int m_pdf_count = 0;
	public int m_doc_count = 0;
	public int m_ppt_count = 0;
	public int m_xls_count = 0;
	public int m_file_count = 0;
}
