/*
 * Describes a document record that xUtils maps to the t_doc table. The @Column fields are
 * persisted, while the @Transient fields live only on the in-memory object: view, collect and
 * download counts, states, flags, a highlight title and a book grouping. Five constructors build
 * one from a cache, upload, download or library entry, or from another M_Doc. Each copies the same
 * seven fields (code, id, username, image, title, page count, format) and sets the date to the
 * moment of construction. getItemType gives every instance type 0 for a multi-type adapter, and
 * getContentUrl builds an intro link from the app's web root.
 */
package com.bravizo.lib.model.db;

import com.bravizo.lib.application.M_AppContext;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serializable lets instances go through Java serialization, and MultiItemEntity requires the
 * getItemType method answered near the end of the class.
 */
@Table(name = "t_doc")
public class M_Doc extends M_EntityBase implements Serializable, MultiItemEntity {

    @Column(column = "p_code")
    private String m_p_code;
    /**
     * Starts as an empty string, but every copying constructor overwrites it with the source's
     * p_id, so a copied document can end up with null here.
     */
    @Column(column = "p_id")
    private String m_p_id = "";

    @Column(column = "member_id")
    private String m_member_id;
    @Column(column = "nick_name")
    private String m_nick_name;
    @Column(column = "face")
    private String m_face;

    @Column(column = "username")
    private String m_username;
    @Column(column = "page")
    private int m_page;
    @Column(column = "date")
    private Date m_date;
    @Column(column = "owner")
    private String m_owner;
    @Column(column = "score")
    private int m_score;
    @Transient
    private String m_view_count = "0";
    @Transient
    private String m_collect_count = "0";
    @Column(column = "image")
    private String m_image;
    @Column(column = "title")
    private String m_title;
    @Column(column = "pagecount")
    private int m_pagecount;
    @Column(column = "docformat")
    private String m_docformat;

    @Transient
    private String  m_download_count  = "0";
    @Transient
    private int     m_is_private_share = 0;

    public Date getDate(){
        return m_date;
    }

    /**
     * Leaves every field at its initial value: p_id is "", the three counts are "0" and the int
     * flags are 0.
     */
    public M_Doc(){
    }
    /**
     * Reads through M_DocCache's getPcode and getM_ getters rather than the names used by the
     * other sources. Page, owner, score and the member, nick name and face fields are not copied
     * and stay 0 or null.
     */
    public M_Doc(M_DocCache docCache){
        m_p_code    = docCache.getPcode();
        m_username  = docCache.getM_username();
        m_date      = new Date();
        m_image     = docCache.getM_image();
        m_title     = docCache.getM_title();
        m_pagecount = docCache.getM_pagecount();
        m_docformat	= docCache.getM_docformat();
        m_p_id		= docCache.getM_p_id();
    }
    public M_Doc(M_DocUpload docModel){
        m_p_code    = docModel.getP_code();
        m_username  = docModel.getUsername();
        m_date      = new Date();
        m_image     = docModel.getImage();
        m_title     = docModel.getTitle();
        m_pagecount = docModel.getPagecount();
        m_docformat    = docModel.getDocformat();
        m_p_id        = docModel.getP_id();
    }
    /**
     * Not a full copy of the other M_Doc: only the seven shared fields are taken and the date
     * becomes now. Counts, flags, the book list and member details start fresh rather than
     * following the source.
     */
    public M_Doc(M_Doc docModel){
        m_p_code    = docModel.getP_code();
        m_username  = docModel.getUsername();
        m_date        = new Date();
        m_image     = docModel.getImage();
        m_title     = docModel.getTitle();
        m_pagecount = docModel.getPagecount();
        m_docformat    = docModel.getDocformat();
        m_p_id		  = docModel.getP_id();
    }
    public M_Doc(M_DocDownload docModel){
        m_p_code    = docModel.getP_code();
        m_username  = docModel.getUsername();
        m_date      = new Date();
        m_image     = docModel.getImage();
        m_title     = docModel.getTitle();
        m_pagecount = docModel.getPagecount();
        m_docformat = docModel.getDocformat();
        m_p_id      = docModel.getP_id();
    }
    /**
     * All five constructors apply the same field mapping, so a field added to the copy has to be
     * added to each of them for the sources to produce equal results.
     */
    public M_Doc(M_DocLib docModel){
        m_p_code    = docModel.getP_code();
        m_username  = docModel.getUsername();
        m_date      = new Date();
        m_image     = docModel.getImage();
        m_title     = docModel.getTitle();
        m_pagecount = docModel.getPagecount();
        m_docformat = docModel.getDocformat();
        m_p_id      = docModel.getP_id();
    }

    public String getP_code() {
        return m_p_code;
    }

    public void setP_code(String m_p_code) {
        this.m_p_code = m_p_code;
    }

    public String getUsername() {
        return m_username;
    }

    public void setUsername(String m_username) {
        this.m_username = m_username;
    }

    public int getPage() {
        return m_page;
    }

    public void setPage(int m_page) {
        this.m_page = m_page;
    }


    public String getImage() {
        return m_image;
    }

    public void setImage(String m_image) {
        this.m_image = m_image;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String m_title) {
        this.m_title = m_title;
    }

    public int getPagecount() {
        return m_pagecount;
    }

    public void setPagecount(int m_pagecount) {
        this.m_pagecount = m_pagecount;
    }

    public String getDocformat() {
        return m_docformat;
    }

    public void setDocformat(String m_docformat) {
        this.m_docformat = m_docformat;
    }

    public void setDate(Date m_date) {
        this.m_date = m_date;
    }

    public int getScore() {
        return m_score;
    }

    public void setScore(int m_score) {
        this.m_score = m_score;
    }

    public String getOwner() {
        return m_owner;
    }

    public void setOwner(String m_owner) {
        this.m_owner = m_owner;
    }

    public String getP_id() {
        return m_p_id;
    }

    public void setP_id(String m_p_id) {
        this.m_p_id = m_p_id;
    }

    public String getM_view_count() {
        return m_view_count;
    }

    public void setM_view_count(String m_view_count) {
        this.m_view_count = m_view_count;
    }

    public String getM_collect_count() {
        return m_collect_count;
    }

    public void setM_collect_count(String m_collect_count) {
        this.m_collect_count = m_collect_count;
    }
    public String getM_download_count() {
        return m_download_count;
    }

    public void setM_download_count(String m_download_count) {
        this.m_download_count = m_download_count;
    }
    public String getMemberId() {
        return m_member_id;
    }

    public void setMemberId(String m_member_id) {
        this.m_member_id = m_member_id;
    }

    public void setNickName(String nick_name) {
        this.m_nick_name = nick_name;
    }

    public String getNickName() {
        return m_nick_name;
    }

    public String getFace() {
        return m_face;
    }

    public void setFace(String face) {
        this.m_face = face;
    }

    public int getM_is_private_share() {
        return m_is_private_share;
    }

    public void setM_is_private_share(int m_is_private_share) {
        this.m_is_private_share = m_is_private_share;
    }

    /**
     * Always returns 0, so every M_Doc reports the same view type to a multi-type adapter.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Appends p_code as is to the web root plus the fixed path. With a code of abc the result ends
     * in doc.php?act=get_intro&p_code=abc, and a null code yields the text null at the end.
     */
    public String getContentUrl(){
        return M_AppContext.getWebRoot() + "doc.php?act=get_intro&p_code=" +  getP_code();
    }


    /**
     * Both ints are transient and start at 0; the shown code gives no meaning to other values and
     * only stores what setters pass.
     */
    @Transient
    private int m_doc_state = 0;
    @Transient
    private int m_is_added_to_lib = 0;

    public int getM_doc_state() {
        return m_doc_state;
    }

    public void setM_doc_state(int m_doc_state) {
        this.m_doc_state = m_doc_state;
    }

    public int getM_is_added_to_lib() {
        return m_is_added_to_lib;
    }

    public void setM_is_added_to_lib(int m_is_added_to_lib) {
        this.m_is_added_to_lib = m_is_added_to_lib;
    }

    public int getM_p_check_state() {
        return m_p_check_state;
    }

    public void setM_p_check_state(int m_p_check_state) {
        this.m_p_check_state = m_p_check_state;
    }

    public Date getM_p_upload_time() {
        return m_p_upload_time;
    }

    public void setM_p_upload_time(Date m_p_upload_time) {
        this.m_p_upload_time = m_p_upload_time;
    }

    /**
     * Transient like the fields above. The upload time stays null until setM_p_upload_time is
     * called, and it is distinct from m_date, which the constructors set.
     */
    @Transient
    private int    m_p_check_state = 0;
    @Transient
    private Date   m_p_upload_time;

    /**
     * Defaults to 0 and is never persisted.
     */
    @Transient
    private int    m_is_collect;

    public int getM_is_collect() {
        return m_is_collect;
    }

    public void setM_is_collect(int m_is_collect) {
        this.m_is_collect = m_is_collect;
    }
    /**
     * Kept apart from m_title and never stored, so setting it leaves the persisted title
     * unchanged.
     */
    @Transient
    private String hltitle;
    public String getHltitle() {
        return hltitle;
    }

    public void setHltitle(String hltitle) {
        this.hltitle = hltitle;
    }

    public M_Doc.BookListLite getM_book_list() {
        return m_book_list;
    }

    public void setM_book_list(M_Doc.BookListLite m_book_list) {
        this.m_book_list = m_book_list;
    }

    @Transient
    private M_Doc.BookListLite m_book_list;

    public String getM_bookname() {
        return m_bookname;
    }

    public void setM_bookname(String m_bookname) {
        this.m_bookname = m_bookname;
    }

    @Transient
    private String m_bookname;

    /**
     * Groups documents under a book id; it carries no persistence annotations of its own.
     */
    public static class BookListLite{
        private String bookid;

        public String getBookid() {
            return bookid;
        }

        public void setBookid(String bookid) {
            this.bookid = bookid;
        }

        /**
         * Starts as an empty list, so getM_docs is non-null until a caller passes null to the
         * setter. The getter returns this same list object, so additions made through it change
         * this instance.
         */
        private List<M_Doc> m_docs = new ArrayList<>();

        public List<M_Doc> getM_docs() {
            return m_docs;
        }

        public void setM_docs(List<M_Doc> m_docs) {
            this.m_docs = m_docs;
        }
    }
}
