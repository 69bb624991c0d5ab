package org.geometerplus.zlibrary.core.filetypes;

import java.util.List;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

import mime.MimeInfo;

class FileTypeXHtml extends FileType {
    FileTypeXHtml() {
        super("XHTML"); // 构造函数: 将文件类型命名为 "XHTML"
    }

    @Override
    public String defaultExtension(MimeInfo imageMime) {
        return "xhtml"; // 默认扩展名: 返回 "xhtml"
    }

    @Override
    public boolean acceptsFile(ZLFile file) {
        // Matches names ending in "xhtml" in any case; the check has no dot, so any name with that
        // suffix is accepted.
        return file.b().toLowerCase().endsWith("xhtml"); // 接受文件: 检查是否以 "xhtml" 结尾
    }

    @Override
    public MimeInfo mimeType(ZLFile file) {
        return acceptsFile(file) ? MimeInfo.XHTML : MimeInfo.NONE; // MIME 类型: 如果接受文件返回 MimeInfo.XHTML，否则返回 MimeInfo.NONE
    }

    @Override
    public List<MimeInfo> mimeTypes() {
        return MimeInfo.XHTML_TYPES; // 返回 MIME 类型列表: MimeInfo.XHTML_TYPES
    }
}
