/*
 * Tracks a downloaded document in the t_doc_download table. It persists the same descriptive
 * fields as M_Doc, plus a read date, description, file path, md5, file size, last-modified value,
 * state, file id and work id. Progress, speed, a first-finished flag and the download URL are
 * @Transient: they exist only on the live object and are absent from any row read back. Two
 * constructors seed a row from an M_DocCache or an M_Doc, copying seven fields and stamping the
 * current time, and every other field is filled through setters. getItemType returns 0, so it can
 * be listed by a multi-type adapter.
 */
package com.bravizo.lib.model.db;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

@Table(name = "t_doc_download")
public class M_DocDownload extends M_EntityBase implements Serializable, MultiItemEntity {

    @Column(column = "p_code")
    private String m_p_code;
    /**
     * Starts as an empty string, but both copying constructors overwrite it with the source's
     * value.
     */
    @Column(column = "p_id")
    private String m_p_id = "";
    @Column(column = "username")
    private String m_username;
    /**
     * Defaults to -1, unlike M_Doc's 0. Neither constructor touches it, so a new download row
     * holds -1 until setPage is called.
     */
    @Column(column = "page")
    private int m_page = -1;
    @Column(column = "date")
    private Date m_date;
    @Column(column = "owner")
    private String m_owner;
    @Column(column = "score")
    private int m_score;

    @Column(column = "member_id")
    private String m_member_id;
    @Column(column = "nick_name")
    private String m_nick_name;
    @Column(column = "face")
    private String m_face;
    /**
     * Persisted separately from m_date, which the constructors set to the creation time. It stays
     * null until setReadDate is called.
     */
    @Column(column = "read_date")
    private Date m_read_date;

    @Column(column = "image")
    private String m_image;
    @Column(column = "title")
    private String m_title;
    @Column(column = "pagecount")
    private int m_pagecount;
    @Column(column = "docformat")
    private String m_docformat;

    @Column(column = "description")
    private String  m_description;
    @Column(column = "file_path")
    private String   m_file_path;
    @Column(column = "md5")
    private String   m_md5;
    @Column(column = "file_size")
    private long     m_file_size;
    @Column(column = "last_modified")
    private long     m_last_modified;
    /**
     * Stored as a plain int; the shown code only saves and returns it and defines no set of
     * states.
     */
    @Column(column = "state")
    private int  m_state;

    @Transient
    private boolean m_first_finished;
    @Transient
    private float   m_progress;
    @Transient
    private long    m_speed;

    @Column(column = "file_id")
    private String m_file_id;
    @Column(column = "work_id")
    private String m_work_id;

    public Date getDate() {
        return m_date;
    }

    public M_DocDownload() {
    }

    /**
     * Copies through M_DocCache's getPcode and getM_ getters. The date becomes now, while file
     * details, state and member fields stay unset.
     */
    public M_DocDownload(M_DocCache docModel) {
        m_p_code = docModel.getPcode();
        m_username = docModel.getM_username();
        m_date = new Date();
        m_image = docModel.getM_image();
        m_title = docModel.getM_title();
        m_pagecount = docModel.getM_pagecount();
        m_docformat = docModel.getM_docformat();
        m_p_id = docModel.getM_p_id();
    }

    /**
     * Same seven-field copy as from a cache entry, but read through M_Doc's getters. Counts and
     * flags on the M_Doc are not carried over.
     */
    public M_DocDownload(M_Doc docModel) {
        m_p_code = docModel.getP_code();
        m_username = docModel.getUsername();
        m_date = new Date();
        m_image = docModel.getImage();
        m_title = docModel.getTitle();
        m_pagecount = docModel.getPagecount();
        m_docformat = docModel.getDocformat();
        m_p_id = docModel.getP_id();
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

    /**
     * The setter is named setReadDate while the getter is getM_read_date, so searching for one
     * name will not find the other.
     */
    public void setReadDate(Date read_date) {
        this.m_read_date = read_date;
    }

    public Date getM_read_date() {
        return m_read_date;
    }

    public String getM_description() {
        return m_description;
    }

    public void setM_description(String m_description) {
        this.m_description = m_description;
    }

    public String getM_file_path() {
        return m_file_path;
    }

    public void setM_file_path(String m_file_path) {
        this.m_file_path = m_file_path;
    }

    public String getM_md5() {
        return m_md5;
    }

    public void setM_md5(String m_md5) {
        this.m_md5 = m_md5;
    }

    public long getM_file_size() {
        return m_file_size;
    }

    public void setM_file_size(long m_file_size) {
        this.m_file_size = m_file_size;
    }

    public long getM_last_modified() {
        return m_last_modified;
    }

    public void setM_last_modified(long m_last_modified) {
        this.m_last_modified = m_last_modified;
    }

    public int getM_state() {
        return m_state;
    }

    public void setM_state(int m_state) {
        this.m_state = m_state;
    }

    @Transient
    private String m_download_url;

    public String getM_download_url() {
        return m_download_url;
    }

    public void setM_download_url(String m_download_url) {
        this.m_download_url = m_download_url;
    }


    public boolean isM_first_finished() {
        return m_first_finished;
    }

    public void setM_first_finished(boolean m_first_finished) {
        this.m_first_finished = m_first_finished;
    }

    public float getM_progress() {
        return m_progress;
    }

    public void setM_progress(float m_progress) {
        this.m_progress = m_progress;
    }

    public long getM_speed() {
        return m_speed;
    }

    public void setM_speed(long m_speed) {
        this.m_speed = m_speed;
    }

    public String getM_file_id() {
        return m_file_id;
    }

    public void setM_file_id(String m_file_id) {
        this.m_file_id = m_file_id;
    }

    public String getM_work_id() {
        return m_work_id;
    }

    public void setM_work_id(String m_work_id) {
        this.m_work_id = m_work_id;
    }

    /**
     * Always returns 0, so every download entry reports the same view type to a multi-type
     * adapter.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
