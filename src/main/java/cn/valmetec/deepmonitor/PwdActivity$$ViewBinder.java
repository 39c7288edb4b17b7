/*
 * Binds the password-change screen's views to PwdActivity fields and wires its two buttons to the
 * screen's click methods. bind looks up each required view by id in the source, casts it into the
 * matching field, and attaches debouncing listeners to the update and get-code buttons; unbind
 * nulls the same six fields so the activity no longer references those views.
 */
package cn.valmetec.deepmonitor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PwdActivity$$ViewBinder<T extends PwdActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the description text when an id is absent, so every id here must
   * exist in the layout inflated before bind runs.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_smscode, "field 'etSMSCode'");
    target.etSMSCode = finder.castView(view, R.id.et_smscode, "field 'etSMSCode'");
    view = finder.findRequiredView(source, R.id.et_newpsw, "field 'etNewPSW'");
    target.etNewPSW = finder.castView(view, R.id.et_newpsw, "field 'etNewPSW'");
    view = finder.findRequiredView(source, R.id.et_newpsw2, "field 'etNewPSW2'");
    target.etNewPSW2 = finder.castView(view, R.id.et_newpsw2, "field 'etNewPSW2'");
    view = finder.findRequiredView(source, R.id.btn_updatepsw, "field 'btnUpdatePSW' and method 'updatePSWClick'");
    target.btnUpdatePSW = finder.castView(view, R.id.btn_updatepsw, "field 'btnUpdatePSW'");
    // The debouncing listener filters rapid repeat clicks before updatePSWClick runs, on top of
    // the ClickThrottle check inside that method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.updatePSWClick();
      }
    });
    view = finder.findRequiredView(source, R.id.get_validation_code, "field 'btnGetSMSCode' and method 'getSMSCodeClick'");
    target.btnGetSMSCode = finder.castView(view, R.id.get_validation_code, "field 'btnGetSMSCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.getSMSCodeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.titleBar, "field 'titleBar'");
  }

  /**
   * Only the field references are cleared; the listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.etSMSCode = null;
    target.etNewPSW = null;
    target.etNewPSW2 = null;
    target.btnUpdatePSW = null;
    target.btnGetSMSCode = null;
    target.titleBar = null;
  }
}
