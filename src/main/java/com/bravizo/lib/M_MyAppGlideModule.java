/*
 * Subclasses Glide's AppGlideModule without overriding any of its configuration methods.
 */
package com.bravizo.lib;

import com.bumptech.glide.module.AppGlideModule;

public class M_MyAppGlideModule extends AppGlideModule{

    private void ww(){

    }
}
