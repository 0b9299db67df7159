package com.bravizo.reader.core;

/**
 * this class can be used to process text on a page in some way
 * it receives callbacks for each word on the page and on each line ending
 */
interface TextProcessor
{
    /**
     * this function is called for each startpoint (line, new block)
     */
    public void onStartLine();

    /**
     * this function is called for every word (string of characters between two spaces)
     * @param word the scanned word as {@link M_TextWord} object
     */
    public void onWord(M_TextWord word);

    /**
     * this function is called for each endpoint (line, end block)
     */
    public void onEndLine(boolean lastone, boolean wordlen);
}
