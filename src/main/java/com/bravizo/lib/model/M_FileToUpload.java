/*
 * Tracks one upload: file path, id, state, bytes sent against the total, and the OkHttp Call
 * carrying it.
 */
package com.bravizo.lib.model;

import okhttp3.Call;

public class M_FileToUpload {
    public M_FileToUpload() {
    }

    public M_FileToUpload(String m_file_path) {
        super();
        this.m_file_path = m_file_path;
    }

    /**
     * Field initializers run before the constructor body, so the path argument replaces this empty
     * default.
     */
    public String m_file_path = "";
    public int m_state;
    public String m_id = "";
    public long m_current;
    public long m_total;
    public Call m_call;
}
