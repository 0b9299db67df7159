/*
 * Common contract for block builders: bulid makes one M_Block, isRightType gives a boolean check.
 */
package com.bravizo.lib.mdtopdf.markdown.builder;

import com.bravizo.lib.mdtopdf.markdown.M_Block;

public interface M_BlockBuilder {
    M_Block bulid();
    boolean isRightType();
}
