/*
 * Records a reading position: a chapter id, a text position, a page index, paragraph and element
 * indexes, a highlighting flag, a conversion flag and an untyped extra value. Every accessor is
 * final, so subclasses cannot change how the fields are read or written. It is a plain holder with
 * no validation between fields.
 */
package com.raldario.reader.model.bean;

import com.selmero.reader.model.bean.TextPosition;

public class ReaderCursor {

    /**
     * Defaults to the string "0" rather than null.
     */
    private String          chapterId = "0";      //appChapterId
    private TextPosition    textPosition;         //fb 位置
    /**
     * Holds any object. Readers must cast it to the type they expect.
     */
    private Object          ext;                  //拓展属性
    /**
     * Starts at -1 until setIndex is called. Paragraph and element indexes default to 0.
     */
    private int             index = -1;        //第几页
    private int             paragraphIndex;     //第几段
    private int             elementIndex;       //第几个元素
    private boolean         highlighting;       //高亮
    /**
     * A plain flag, false until setToFb(true) is called. This class never reads it itself.
     */
    private boolean         isToFb;

    public final boolean isToFb() {
        return isToFb;
    }

    public final void setToFb(boolean toFb) {
        isToFb = toFb;
    }

    public final String getChapterId() {
        return chapterId;
    }

    public final void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public final TextPosition getTextPosition() {
        return textPosition;
    }

    public final void setTextPosition(TextPosition textPosition) {
        this.textPosition = textPosition;
    }

    public final Object getExt() {
        return ext;
    }

    public final void setExt(Object ext) {
        this.ext = ext;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getParagraphIndex() {
        return paragraphIndex;
    }

    public final void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public final int getElementIndex() {
        return elementIndex;
    }

    public final void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public final boolean getHighlighting() {
        return highlighting;
    }

    public final void setHighlighting(boolean highlighting) {
        this.highlighting = highlighting;
    }
}
