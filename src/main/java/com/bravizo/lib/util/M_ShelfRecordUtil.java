/*
 * Declares static hooks for shelf changes: adding, deleting, renaming groups, moving items into
 * groups and reordering by start and end positions, plus updating and refreshing the shelf. Each
 * method body is empty, so a call changes no state and returns at once.
 */
package com.bravizo.lib.util;

import com.bravizo.lib.model.db.M_Lib;

import java.util.List;

public class M_ShelfRecordUtil {
    //记录
    public static void m_recordAdd(M_Lib lib){
    }

    public static void m_recordAdd(List<M_Lib>libs,boolean isUnMyShelf){
    }

    public static void m_recordAdd(List<M_Lib>libs){
    }

    public static void m_recordDelete(M_Lib lib){
    }

    public static void m_recordDelete(List<M_Lib>libs){
    }

    public static void m_recordRenameGroup(M_Lib lib){
    }

    public static void m_recordMoveInto(M_Lib lib ,M_Lib group){
    }

    public static void m_recordMoveInto(List<M_Lib>libs ,M_Lib toGroup){
    }

    public static void m_recordMove(List<M_Lib>m_Libs , int start, int end){
    }


    //更新书架
    public static void m_updateShelf(){
    }

    //刷新书架
    public static void m_refreshShelf(){
    }

}
