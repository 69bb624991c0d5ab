/*
 * A Kotlin zero-argument function object whose shared instance returns a new Matrix on each
 * invoke, so callers never share one.
 */
package com.raldario.reader.view;

import android.graphics.Matrix;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

@SuppressWarnings("all")
final class ScrollMatrixFactory extends Lambda<Matrix> implements Function0<Matrix> {

	public static final ScrollMatrixFactory instance = new ScrollMatrixFactory();

	ScrollMatrixFactory() {
		// Passes the function's arity, zero, to Lambda.
		super(0);
	}

	@Override
	public final Matrix invoke() {
		return new Matrix();
	}
}
