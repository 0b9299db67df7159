package com.bravizo.reader.core;

/**
 * Picking a file for a page view (e.g. a signature file) is delegated to the hosting screen.
 */
public abstract class M_FilePicker {
    public interface FilePickerSupport {
        void performPickFor(M_FilePicker picker);
    }
}
