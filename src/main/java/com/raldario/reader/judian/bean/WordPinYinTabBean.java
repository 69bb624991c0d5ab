/*
 * Holds content, pinyin and id strings plus a boolean flag, each read and written through plain
 * accessors with no checks.
 */
package com.raldario.reader.judian.bean;

import java.io.Serializable;

public final class WordPinYinTabBean implements Serializable {
	private String content;
	private String pinyin;
	private String id;
	/**
	 * Starts false; setCheck overwrites it directly, and its getter is named isCheck.
	 */
	private boolean isCheck = false;

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getPinyin() {
		return pinyin;
	}

	public final void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public final boolean isCheck() {
		return isCheck;
	}

	public final void setCheck(boolean check) {
		isCheck = check;
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}
}
