// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for xUtils 2's Selector (the library is not served): a SELECT over one model's
 * table with a WHERE clause (see WhereBuilder; values are bound as parameters), ORDER BY columns
 * in the order given, and LIMIT.
 */
public class Selector {

    private final Class<?> m_entityType;
    private final String m_tableName;
    private WhereBuilder m_where;
    private final List<String> m_orderBy = new ArrayList<String>();
    private int m_limit;

    private Selector(Class<?> entityType) {
        m_entityType = entityType;
        m_tableName = Table.getTableName(entityType);
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        m_where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        m_where.and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder where) {
        m_where.m_and(where);
        return this;
    }

    public Selector orderBy(String columnName) {
        m_orderBy.add(columnName);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        m_orderBy.add(columnName + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        m_limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return m_entityType;
    }

    /** The values for the '?' in {@link #toString()}, as strings for a raw query. */
    public String[] getBindArgs() {
        if (m_where == null) {
            return new String[0];
        }
        List<Object> args = m_where.getBindArgs();
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.valueOf(args.get(i));
        }
        return out;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SELECT * FROM \"").append(m_tableName).append("\"");
        if (m_where != null && m_where.toString().length() > 0) {
            sb.append(" WHERE ").append(m_where);
        }
        for (int i = 0; i < m_orderBy.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(m_orderBy.get(i));
        }
        if (m_limit > 0) {
            sb.append(" LIMIT ").append(m_limit);
        }
        return sb.toString();
    }
}
