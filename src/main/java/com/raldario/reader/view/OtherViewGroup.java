/*
 * A FrameLayout that runs a private overlay hook on the canvas before its children are drawn; the
 * hook draws nothing, so the result matches a plain FrameLayout.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OtherViewGroup extends FrameLayout {


	public OtherViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 在子视图之前绘制，当前为空实现
	private void drawOverlay(Canvas canvas) {
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawOverlay(canvas);
		// 调用父类的 dispatchDraw，绘制子视图
		super.dispatchDraw(canvas);
	}
}
