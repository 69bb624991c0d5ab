package reader21;

import com.raldario.reader.model.bean.ChapterRespondInfo;

/**
 * 将接口回调的结果返回给外部
 */
public interface ChapterCallback {

    /**
     * 从接口返回信息
     *
     * @param respondInfo 接口返回的章节信息
     */
    void onChapterRespond(ChapterRespondInfo respondInfo);

    /**
     * 一些错误信息的回调
     *
     * @param msg 错误信息回调
     */
    void onErrorMessage(String msg);
}
