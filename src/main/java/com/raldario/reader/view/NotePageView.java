/*
 * An ImageView built from a context alone, adding no behavior of its own.
 */
package com.raldario.reader.view;

import android.content.Context;

import android.widget.ImageView;

public class NotePageView extends ImageView {
	public NotePageView(Context context) {
		super(context);
	}
}
