package com.raldario.reader.fetcher;

/**
 * 说明:阅读日志的操作类型
 */
public final class SendLogUtilsKt {
    //添加划线
    public static final int LOG_ADD_SCRIBE = 1;

    //划线删除
    public static final int LOG_DELETE_SCRIBE = 2;

    //编辑划线
    public static final int LOG_UPDATE_SCRIBE = 4;

    //添加批注
    public static final int LOG_ADD_ANNOTATION = 5;

    //添加书签
    public static final int LOG_ADD_BOOKMARK = 6;

    //删除书签
    public static final int LOG_DELETE_BOOKMARK = 7;

    //添加批注回复
    public static final int LOG_ADD_ANNOTATION_COMMENT = 8;
}
