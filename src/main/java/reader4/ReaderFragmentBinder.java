package reader4;

import com.selmero.reader.model.bean.Point;
import com.raldario.reader.ReaderFragment;

import java.util.List;

import reader39.ReaderPresenter2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapter between a ReaderFragment and ReaderPresenter2; every callback checks only its non-null
 * arguments and has an empty body, so calling them in any order has no effect.
 */
public final class ReaderFragmentBinder {

    private final ReaderFragment fragment;

    public ReaderFragmentBinder(ReaderFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

    public final void bindPresenter(ReaderPresenter2 mPresenter) {
        Intrinsics.checkNotNullParameter(mPresenter, "mPresenter");
    }

    public final void unbind() {
    }

    public final void onPointsChanged(ReaderPresenter2 mPresenter, List<? extends Point> points) {
        Intrinsics.checkNotNullParameter(mPresenter, "mPresenter");
        Intrinsics.checkNotNullParameter(points, "points");
    }

    public final void onShow() {
    }

    public final void onHide() {
    }
}
