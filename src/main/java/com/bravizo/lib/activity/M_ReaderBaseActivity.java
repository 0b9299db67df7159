package com.bravizo.lib.activity;

/**
 * Base of the document reader screens. The reader uses only what every screen has
 * (M_BaseActivity): toasts, order checks, permissions, guide pictures and the hide layer.
 */
public class M_ReaderBaseActivity extends M_BaseActivity {
}
