/*
 * Forwards every mapper call to one DataBinderMapperImpl that this object builds the first time
 * any method runs, so callers that create the mapper never touch the Impl directly.
 */
package android.databinding;

import android.view.View;

/**
 * The mapper that DataBindingUtil creates with {@code new DataBinderMapper()}. It hands each call
 * to the app's DataBinderMapperImpl, made on first use (making it in the constructor would recurse
 * through the Impl's own super()).
 */
public class DataBinderMapper {
    private DataBinderMapper mImpl;

    /**
     * Builds the Impl on the first call and returns that same instance afterwards, so all four
     * methods share one delegate.
     */
    private DataBinderMapper impl() {
        if (mImpl == null) {
            mImpl = new DataBinderMapperImpl();
        }
        return mImpl;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return impl().getDataBinder(component, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return impl().getDataBinder(component, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return impl().getLayoutId(tag);
    }

    public String convertBrIdToString(int id) {
        return impl().convertBrIdToString(id);
    }
}
