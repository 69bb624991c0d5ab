package com.raldario.reader.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with only the code constructor, so it can only be created in code.
 */
public class NotePageView extends AppCompatImageView {
	public NotePageView(Context context) {
		super(context);
	}
}
