/*
 * Maps a layout resource id, together with the tag on that layout's root view, to the generated
 * binding class for the layout, and maps a tag string back to its layout id. getDataBinder builds
 * a binding only when the view carries the exact tag expected for the requested layout.
 * getLayoutId does the reverse lookup, and convertBrIdToString turns a bindable id into its name
 * through a one-entry table.
 */
package android.databinding;

import android.view.View;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
	  
  }

  /**
   * A null tag throws, and so does a tag that does not match the layout. The method can therefore
   * return null only for a layout id other than the three handled here.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    ViewDataBinding binding = null;
    Object tag = null;
    switch(layoutId) {
      case  com.lge.conv.thingstv.R.layout.tv_activity_tvremote:
      tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } else if("layout/tv_activity_tvremote_0".equals(tag)) {
        return new com.lge.conv.thingstv.databinding.TvActivityTvremoteBinding(component, view);
      }
      throw new IllegalArgumentException("The tag for tv_activity_tvremote is invalid. Received: " + tag);
      case  com.lge.conv.thingstv.R.layout.tv_remote_control:
      tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } else if("layout/tv_remote_control_0".equals(tag)) {
        return new com.lge.conv.thingstv.databinding.TvRemoteControlBinding(component, view);
      }
      throw new IllegalArgumentException("The tag for tv_remote_control is invalid. Received: " + tag);
      case  com.lge.conv.thingstv.R.layout.tv_remote_number:
      tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } else if("layout/tv_remote_number_0".equals(tag)) {
        return new com.lge.conv.thingstv.databinding.TvRemoteNumberBinding(component, view);
      }
      throw new IllegalArgumentException("The tag for tv_remote_number is invalid. Received: " + tag);
    }
    return binding;
  }

  /**
   * Every call to the multi-view form returns null, whatever layout id is passed.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Switching on the hash narrows the tag to at most one candidate. The equals check inside each
    // case is still needed because a different string can share that hash, and a tag that fails it
    // falls through to return 0.
    final int code = tag.hashCode();
    switch(code) {
      case -2029534245: {
        if(tag.equals("layout/tv_remote_number_0")) {
          return  com.lge.conv.thingstv.R.layout.tv_remote_number;
        }
        break;
      }
      case 2010458481: {
        if(tag.equals("layout/tv_activity_tvremote_0")) {
          return  com.lge.conv.thingstv.R.layout.tv_activity_tvremote;
        }
        break;
      }
      case -536058163: {
        if(tag.equals("layout/tv_remote_control_0")) {
          return  com.lge.conv.thingstv.R.layout.tv_remote_control;
        }
        break;
      }
    }
    return 0;
  }

  public String convertBrIdToString(int localId) {
    // The table has one entry, so id 0 returns "_all" and any negative id or id of 1 or more
    // returns null.
    if (localId < 0 || localId >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[localId];
  }

  /**
   * The nested holder class is initialised only when convertBrIdToString first reads sKeys.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all"};
  }
}
