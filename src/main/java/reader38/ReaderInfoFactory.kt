package reader38

import com.raldario.reader.model.bean.ReaderInfo

// 创建新的阅读信息
internal val createReaderInfo: () -> ReaderInfo = { ReaderInfo() }
