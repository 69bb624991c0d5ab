/*
 * Declares three int action constants, 0, 5 and 6, which are not consecutive.
 */
package com.raldario.reader.model.bean;

public final class ChapterRequestInfoKt {
    public static final int action_normal = 0;
    public static final int action_position = 6;
    public static final int action_receipt_view = 5;
}
