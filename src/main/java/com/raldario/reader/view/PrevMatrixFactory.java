/*
 * Lazy initializer for BookContentView's previous-page matrix; each invoke call creates a new,
 * identity Matrix.
 */
package com.raldario.reader.view;

import android.graphics.Matrix;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PrevMatrixFactory extends Lambda<Matrix> implements Function0<Matrix> {
   public static final PrevMatrixFactory INSTANCE = new PrevMatrixFactory();

   PrevMatrixFactory() {
      super(0);
   }

   @Override
   public final Matrix invoke() {
      return new Matrix();
   }
}
