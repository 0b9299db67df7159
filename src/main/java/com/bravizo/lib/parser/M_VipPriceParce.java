/*
 * Converts a JSON array of VIP price entries into M_VipPrice objects, one per element in array
 * order, and throws JSONException for text that is not an array of objects.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.model.M_VipPrice;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_VipPriceParce {
    public M_VipPriceParce() {
    }

    public static List<M_VipPrice> m_getVipPriceList(String str) throws JSONException {
        JSONArray jsonArray = new JSONArray(str);
        final int LEN = jsonArray.length();
        List<M_VipPrice> list = new ArrayList<>();
        for (int i = 0; i < LEN; i++) {
            JSONObject jb = jsonArray.getJSONObject(i);
            M_VipPrice info = new M_VipPrice();
            info.m_id = M_JsonUtil.m_getInt(jb, "id");
            info.m_keep_time = M_JsonUtil.m_getString(jb, "keep_time");
            info.m_per_month = M_JsonUtil.m_getString(jb, "per_month");
            // money is read as an int while money_str keeps a text form, so both the number and
            // its display text come from the server.
            info.m_money = M_JsonUtil.m_getInt(jb, "money");
            info.m_money_str = M_JsonUtil.m_getString(jb, "money_str");
            list.add(info);
        }
        return list;
    }
}
