/*
 * Binds the about screen's views: bind finds the required titleBar and update_history views in the
 * source and casts them into the target's titlebar and tv_update_history fields. It fails with the
 * quoted field text if either view is absent. unbind sets both fields back to null.
 */
package cn.valmetec.deepmonitor;

import android.view.View;

import butterknife.ButterKnife;

public class AboutActivity$$ViewBinder<T extends cn.valmetec.deepmonitor.AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titlebar'");
    target.titlebar = finder.castView(view, R.id.titleBar, "field 'titlebar'");
    view = finder.findRequiredView(source, R.id.update_history, "field 'tv_update_history'");
    target.tv_update_history = finder.castView(view, R.id.update_history, "field 'tv_update_history'");
  }

  @Override
  public void unbind(T target) {
    target.titlebar = null;
    target.tv_update_history = null;
  }
}
