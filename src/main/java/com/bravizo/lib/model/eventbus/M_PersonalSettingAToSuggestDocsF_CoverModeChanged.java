/*
 * Marker object with one private flag initialised to true and no accessors.
 */
package com.bravizo.lib.model.eventbus;

public class M_PersonalSettingAToSuggestDocsF_CoverModeChanged {
	private boolean m_is_coverModeChanged = true;

}
