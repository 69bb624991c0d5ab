/*
 * Holds what a chapter request returns: status code, success flag, messages, local file path,
 * parsed content, timestamp and extra data; as a data class, only code counts for equality and
 * copying.
 */
package com.raldario.reader.model.bean

import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.model.bean.ChapterResources

/**
 * 网络请求之后的东西
 */
data class ChapterNetInfo (var code :Int = 0)  {
     var errorMsg //网络错误信息
            : String? = null
     var msg: String? = null

    var isSuccess : Boolean = false//请求是否成功

    //本地加上去的章节文件路径
    var path: String? = null
     var data //加载的本地小说解析内容
            : Data? = null
     var timestamp: Long? = 0
    //付费相关 和 header中的东西
     var extra: Any? = null

    /**
     * Parsed chapter and its resources; either may stay null.
     */
    class Data {
         var chapter: Chapter? = null
         var resources: List<ChapterResources>? = null

    }
}
