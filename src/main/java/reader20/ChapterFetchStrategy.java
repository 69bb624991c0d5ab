package reader20;

import com.raldario.reader.model.bean.ChapterRequestInfo;

import reader19.ChapterRequestDispatcher;

// 章节获取策略接口
public interface ChapterFetchStrategy {
    /**
     * 执行章节获取操作
     * @param requestInfo 章节请求信息
     * @param dispatcher 请求调度器
     */
    void fetchContent(ChapterRequestInfo requestInfo, ChapterRequestDispatcher dispatcher);
}
