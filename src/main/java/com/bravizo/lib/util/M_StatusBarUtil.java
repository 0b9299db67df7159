package com.bravizo.lib.util;

import com.bravizo.pdfscan.utils.M_DOC88StatusBarUtil;

/**
 * 状态栏：transparencyBar、StatusBarLightMode 见 M_DOC88StatusBarUtil。
 */
public class M_StatusBarUtil extends M_DOC88StatusBarUtil {
}
