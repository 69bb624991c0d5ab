package com.selmero.reader.mvp;

/** The view side of the host's MVP pair: what a presenter drives ({@link BaseFragment} is one). */
public interface BaseView {
}
