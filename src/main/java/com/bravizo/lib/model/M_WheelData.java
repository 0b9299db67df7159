/*
 * Entry with a name, int value and id, defaulting to "", -2 and "0".
 */
package com.bravizo.lib.model;

public class M_WheelData {
	public String m_name = "";
	public int m_value = -2;
	public String m_id = "0";
	
	public M_WheelData(){
		
	}
}
