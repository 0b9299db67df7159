/*
 * Names an image folder by name and path and holds its image files as an array.
 */
package com.bravizo.lib.model;

import java.io.File;

public class M_ImageFolder {
    public String m_name;
    public String m_path;
    public File[] m_images;
}
