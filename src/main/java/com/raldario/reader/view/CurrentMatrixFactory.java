/*
 * Lazy initializer for BookContentView's current-page matrix; each invoke call creates a new,
 * identity Matrix.
 */
package com.raldario.reader.view;

import android.graphics.Matrix;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class CurrentMatrixFactory extends Lambda<Matrix> implements Function0<Matrix> {
   public static final CurrentMatrixFactory INSTANCE = new CurrentMatrixFactory();

   CurrentMatrixFactory() {
      super(0);
   }

   @Override
   public final Matrix invoke() {
      return new Matrix();
   }
}
