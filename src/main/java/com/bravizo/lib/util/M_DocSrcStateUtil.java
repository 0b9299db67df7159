/*
 * Tracks, for each document, the download status of its head and page resource files as int arrays
 * of 0, 1 or 2, with matching arrays of file sizes. m_getTheInstance looks for a document's state
 * in four places, in order: the shared m_state, the m_state_map cache, the state.ini file under
 * the document's cache folder, and finally a fresh all-zero state built from the source XML.
 * m_testFile sets entries back to 0 when their files are missing or the wrong size. The counting
 * methods turn the arrays into progress figures, and m_saveDocSrcState writes a state back to
 * state.ini. All members are static, so every caller shares one cache and one current state.
 */
package com.bravizo.lib.util;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.docSrc.M_PP;
import com.bravizo.lib.model.initFile.M_DocSrcState;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文档资源状态的管理类
 * 资源状态分为：
 * 资源头部文件far：未下载（0）待下载（1）下载完成（2）三种情况
 * 资源页面文件per：未下载（0）待下载（1）下载完成（2）三种情况
 * 资源文件是否下载完成
 *
 *
 *
 * 最终管理所有资源的完整情况
 */

public class M_DocSrcStateUtil {

	/**
	 * Cache of states keyed by document code. It can hold null for a code whose source XML could
	 * not be read.
	 */
	public static Map<String, M_DocSrcState> m_state_map = new HashMap<String, M_DocSrcState>();
	public static boolean m_isYbs = false;
	public static String m_p_code = "";

	/**
	 * The most recently resolved state. m_testFile and m_saveDocSrcState act on it, and
	 * m_getTheInstance and m_getDocSrcState replace it as a side effect.
	 */
	public static M_DocSrcState m_state = null;

	public static void m_init(String p_code){
		m_p_code = p_code;
	}
	public static M_DocSrcState m_getTheInstance(String p_code){
		// Fast path for the current document. It also puts the state into the map, which is how a
		// state loaded from state.ini becomes cached, since the file branch below returns without
		// a put.
		if(m_state!=null && m_state.getP_code().equals(p_code)){
			m_state_map.put(p_code, m_state);
			return m_state;
		}
			
		
		m_state = m_state_map.get(p_code);
		if(m_state!=null)
			return m_state;
		// A state read from disk is used only if its array lengths still match the source XML;
		// otherwise it is replaced by a new state with every entry 0.
		m_state  = m_getDocSrcState(p_code);
		if(m_state!=null){
			if(m_testInfoState(m_state)){
				return m_state;
			}
		}
		m_state = m_getNewDocSrcState(p_code);
		m_state_map.put(p_code, m_state);
		return m_state;
	}
	
	/**
	 * 若当前状态属于该文档，则将其清除
	 * @param p_code
	 */
	public static void destoryDSS(String p_code){
		// Only the shared reference is cleared. The map entry remains, so a later m_getTheInstance
		// call returns the same object; clearCache drops both.
		if(m_state!=null && m_state.getP_code().equals(p_code))
			m_state = null;
	}
	
	/**
	 * Returns null when the source XML is unavailable. The head arrays get at least one slot even
	 * when the swf count is 0, matching the Math.max(…, 1) check in m_testInfoState.
	 */
	private static M_DocSrcState m_getNewDocSrcState(String p_code) {
		M_SrcFileOperation svo = new M_SrcFileOperation(null);
		M_DocSrcXML dsx = svo.getSrcXml(p_code);
		if(dsx == null)
			return null;
		M_DocSrcState state = new M_DocSrcState();
		if(dsx.getP_swfcount()>0)
			state.setIsHeadOk(new int[dsx.getP_swfcount()]);
		else
			state.setIsHeadOk(new int[1]);
		M_ZLog.log("head files :"+state.getIsHeadOk().length);
		state.setIsPageOk(new int[dsx.getP_pagecount()]);
		M_ZLog.log("page files :"+state.getIsPageOk().length);
		state.setP_code(p_code);
		if(dsx.getP_swfcount()>0)
			state.setM_head_file_size(new int[dsx.getP_swfcount()]);
		else
			state.setM_head_file_size(new int[1]);
		state.setM_page_file_size(new int[dsx.getP_pagecount()]);
		return state;
	}
	/**
	 * 获取资源状态信息
	 * @param p_code
	 * @return
	 */
	private static M_DocSrcState m_getDocSrcState(String p_code) {
		M_DocSrcState  state = null;
		final String state_file_path = M_AppContext.getSavePath()
				+ File.separator + "doc88" + File.separator + "cache"
				+ File.separator + p_code+ File.separator +"state.ini";


		M_FileService fs = new M_FileService();
		M_SrcFileOperation svo = new M_SrcFileOperation(null);
		M_DocSrcXML dsx = svo.getSrcXml(p_code);

		File state_file = new File(state_file_path);
		// A missing state file means there is no saved progress; null tells the caller to fall
		// back to a new state.
		if(state_file.exists()){
			state = new M_DocSrcState();
		}else
			return null;
		String state_str = fs.readFromWhere(state_file_path).trim();
		String[] arr = state_str.split(";");
		// The file must split into exactly two ';'-separated parts, head statuses then page
		// statuses; any other shape discards the file.
		if(arr.length == 2){
			state.setIsHeadOk(arr[0]);
			state.setIsPageOk(arr[1]);
		}else
			return null;
		state.setM_head_file_size(new int[arr[0].length()]);
		final String storeCardBasic = M_AppContext.getSavePath().getPath();
		// Sizes are rebuilt rather than read from the file. Finished heads take the expected size
		// from the XML head entry, heads still downloading take the current length of
		// <code>/<i+1>/h.ebt, and every other head gets 0.
		for(int i = 0 ; i < state.getIsHeadOk().length; i ++){
			if(state.getIsHeadOk()[i] == 2){
				//下载完成，写入资源文件大小
				if(dsx != null && i < dsx.getP_struct().getHs().size()){
					state.getM_head_file_size()[i] = dsx.getP_struct().getHs().get(i).getContent();
				}else{
					state.getM_head_file_size()[i] = 0;
				}

			}else if(state.getIsHeadOk()[i] == 1){
				//下载中
				final String head_file = storeCardBasic+File.separator+"doc88"+File.separator+"cache"+File.separator+p_code+File.separator+(i+1)+File.separator+"h.ebt";
				File f = new File(head_file);
				if(f.exists()){
					state.getM_head_file_size()[i] =(int)f.length();
				}else{
					state.getM_head_file_size()[i] = 0;
				}
			}else{
				state.getM_head_file_size()[i] = 0;
			}
		}
		state.setM_page_file_size(new int[arr[1].length()]);
		for(int i = 0 ; i < state.getIsPageOk().length; i ++){
			if(dsx == null){
				state.getM_page_file_size()[i] = 0;
				continue;
			}

			// Pages follow the same rule. Finished pages use the XML page entry's getL(), pages
			// still downloading use the length of <code>/<getE()>/<i+1>.ebt, and indexes beyond
			// the XML list get 0.
			List arr_2 = dsx.getP_struct().getPs();
			if(state.getIsPageOk()[i] == 2 && i < arr_2.size()){
				state.getM_page_file_size()[i] = ((M_PP) arr_2.get(i)).getL();
			}else if(state.getIsPageOk()[i] == 1 && i < arr_2.size()){
				final String page_file = storeCardBasic+File.separator+"doc88"+File.separator+"cache"+File.separator+p_code+File.separator+((M_PP) arr_2.get(i)).getE()+File.separator+(i+1)+".ebt";
				File f = new File(page_file);
				if(f.exists()){
					state.getM_page_file_size()[i] =(int)f.length();
				}else{
					state.getM_page_file_size()[i] = 0;
				}
			}else{
				state.getM_page_file_size()[i] = 0;
			}
		}
		state.setP_code(p_code);
		m_state = state;
		return state;
	}
	public static void m_saveDocSrcState(){
		if(m_state == null)
			return;
		 String state_file_path = M_AppContext.getSavePath()
				+ File.separator + "doc88" + File.separator + "cache"
				+ File.separator + m_state.getP_code()+ File.separator +"state.ini";
		M_FileService fs = new M_FileService();
		// The text written must split into two parts on ';', or m_getDocSrcState rejects it on the
		// next load.
		fs.saveToWhere(state_file_path, m_state.toString());
	}
	/**
	 * The parameter shadows the static field, so this overload writes the given state and leaves
	 * the shared one untouched.
	 */
	public static void m_saveDocSrcState(M_DocSrcState m_state){
		if(m_state == null)
			return;
		String stateFilePath = M_AppContext.getSavePath()
				  + File.separator + "doc88" + File.separator + "cache"
				  + File.separator + m_state.getP_code()+ File.separator +"state.ini";
		M_FileService fs = new M_FileService();
		fs.saveToWhere(stateFilePath, m_state.toString());
	}
	public static boolean m_testInfoState(M_DocSrcState state) {
		M_SrcFileOperation svo  = new M_SrcFileOperation(null);
		M_DocSrcXML dsx = svo.getSrcXml(state.getP_code());
		if(dsx == null)
			return false;
		// Example: a swf count of 0 with 12 pages accepts a state that has 1 head entry and 12
		// page entries.
		if(Math.max(dsx.getP_swfcount(), 1)==state.getIsHeadOk().length && dsx.getP_pagecount()== state.getIsPageOk().length)
			return true;
		else
			return false;
	}
	/**
	 * 从存储卡上取每次显示的那一页的文件判读完整性，
	 * 如果不完整则将对应状态置为未下载
	 * @param inForCode
	 * @param per
	 */
	public static boolean m_testFile(String inForCode, int per,int far,int per_size,int far_size) {
		final String store_head_file = M_AppContext.getSavePath()
				 + File.separator + "doc88" + File.separator + "cache"
				 + File.separator + inForCode + File.separator
				 + far + File.separator;
		 
		// far and per are 1-based, and both files live in the far-th subfolder. A missing or
		// wrong-size file sets the status at index far-1 or per-1 back to 0. Only the in-memory
		// state changes; m_saveDocSrcState must be called to keep it.
		File head_file = new File(store_head_file + "h.ebt");
		File page_file = new File(store_head_file + per + ".ebt");
		boolean flag = true;
		if (!head_file.exists()) {
			// Loads the state for inForCode first whenever the shared state belongs to another
			// document.
			if(m_state==null || !inForCode.equals(m_state.getP_code()))
				m_state = m_getTheInstance(inForCode);
			m_state.getIsHeadOk()[far-1] = 0;
			flag = false;
		}else if(head_file.length()!=far_size ){
			if(m_state==null || !inForCode.equals(m_state.getP_code()))
				m_state = m_getTheInstance(inForCode);
			m_state.getIsHeadOk()[far-1] = 0;
			M_ZLog.log("头文件不存在或损坏");
			flag = false;

		}
		M_ZLog.log(store_head_file+"h.ebt文件正常");
		if (!page_file.exists()){
			if(m_state==null || !inForCode.equals(m_state.getP_code()))
				m_state = m_getTheInstance(inForCode);
			m_state.getIsPageOk()[per-1] = 0;
			flag = false;
		}
		else if(page_file.length()!=per_size ){
			if(m_state==null || !inForCode.equals(m_state.getP_code()))
				m_state = m_getTheInstance(inForCode);
			if(m_state !=null && m_state.getIsPageOk() != null && m_state.getIsPageOk().length > per-1)
				m_state.getIsPageOk()[per-1] = 0;
			M_ZLog.log("页文件损坏，当前大小为：" + page_file.length() + "\t应为大小为："
					+ per_size);
			flag = false;
		}
		M_ZLog.log(store_head_file+per+".ebt文件正常");
		return flag;
	}
	/**
	 * 根据头部文件和页文件的状态计算下载进度
	 * @param state
	 * @return
	 */
	public static float m_countPercent(M_DocSrcState state){
		int[] heads = state.getIsHeadOk();
		int[] pages = state.getIsPageOk();
		int sum = 0;
		for(int h : heads){
			sum += h;
		}
		for(int p : pages){
			sum += p;
		}
		// A complete file counts 2, so the maximum is twice the file count. Example: heads {2,1}
		// and pages {2,0,2} give 7/10 = 0.7.
		return sum/(float)(2*(heads.length+pages.length));
	}

	/**
	 * 返回状态值之和以及满值（文件数的两倍）
	 * @param state
	 * @return
	 */
	public static int[] m_countProgress(M_DocSrcState state){
		int[] heads = state.getIsHeadOk();
		int[] pages = state.getIsPageOk();
		int sum = 0;
		for(int h : heads){
			sum += h;
		}
		for(int p : pages){
			sum += p;
		}
		// Uses the same sums as m_countPercent but returns them as {sum, maximum}, for example {7,
		// 10} for the case above.
		return new int[]{sum, 2*(heads.length+pages.length)};
	}
	
	/**
	 * 是否下载完整
	 * @param inForCode
	 * @return
	 */
	public static boolean m_isDownloadOk(String inForCode) {
		M_DocSrcState state = m_getTheInstance(inForCode);

		if(state == null)
			return false;

		int[] hs = state.getIsHeadOk();
		int[] ps = state.getIsPageOk();
		boolean ok = true;
		// The document counts as complete only when every entry is 2; a null state counts as not
		// downloaded.
		for(int i = 0; i < hs.length; i ++){
			if(hs[i] != 2){
				ok = false;
			}
		}
		for(int j = 0 ; j < ps.length; j ++){
			if(ps[j] != 2){
				ok = false;
			}
		}
		return ok;
	}
	/**
	 * 返回一个文档的文件总数和已下载完成的文件数
	 * @param inForCode
	 * @return
	 */
	public static Map<String, Integer> m_countProgress(String inForCode) {
		{
			M_DocSrcState state = m_getTheInstance(inForCode);
			if(state == null)
				return null;
			int[] hs = state.getIsHeadOk();
			int[] ps = state.getIsPageOk();
			int total = 0;
			int download = 0;
			for(int i = 0; i < hs.length; i ++){
				if(hs[i] == 2){
					download ++;
				}
			}
			for(int j = 0 ; j < ps.length; j ++){
				if(ps[j] == 2){
					download ++;
				}
			}
			Map<String, Integer> res = null;
			// Returns null when either array is empty, for example for a document with zero pages.
			// Otherwise "total" is the number of files and "progress" the number of complete ones.
			if(hs.length>0 && ps.length>0){
				 res = new HashMap<String, Integer>();
				 total = hs.length + ps.length;
				 res.put("total", total);
				 res.put("progress", download);
			}
			return res;
		}
	}
	public static void clearCache(){
		m_state_map.clear();
		m_state = null;
	}

}
