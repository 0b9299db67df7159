package com.bravizo.lib.diyview.listener;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns the app bar's offset changes into state changes: EXPANDED at offset 0, COLLAPSED at the
 * full scroll range, IDLE in between. onStateChanged is called only when the state changes.
 */
public abstract class M_AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

	public enum State {
		EXPANDED,
		COLLAPSED,
		IDLE
	}

	private State m_currentState = State.IDLE;

	@Override
	public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
		if (i == 0) {
			if (m_currentState != State.EXPANDED) {
				onStateChanged(appBarLayout, State.EXPANDED);
			}
			m_currentState = State.EXPANDED;
		} else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
			if (m_currentState != State.COLLAPSED) {
				onStateChanged(appBarLayout, State.COLLAPSED);
			}
			m_currentState = State.COLLAPSED;
		} else {
			if (m_currentState != State.IDLE) {
				onStateChanged(appBarLayout, State.IDLE);
			}
			m_currentState = State.IDLE;
		}
	}

	public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
