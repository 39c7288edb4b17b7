/*
 * Binds the reset-password screen's views into ResetPasswordActivity fields and connects its two
 * buttons to the send-code and reset methods. bind resolves each required id in the source, casts
 * it into its field and attaches debouncing click listeners; unbind clears the six fields again.
 */
package cn.valmetec.deepmonitor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its description if the id is missing, so the inflated layout must
    // contain all six ids.
    view = finder.findRequiredView(source, R.id.titleBar, "field 'titlebar'");
    target.titlebar = finder.castView(view, R.id.titleBar, "field 'titlebar'");
    view = finder.findRequiredView(source, R.id.telephone, "field 'mTelephone'");
    target.mTelephone = finder.castView(view, R.id.telephone, "field 'mTelephone'");
    view = finder.findRequiredView(source, R.id.validation_code, "field 'mValidationCode'");
    target.mValidationCode = finder.castView(view, R.id.validation_code, "field 'mValidationCode'");
    view = finder.findRequiredView(source, R.id.get_validation_code, "field 'mGetValidationCode' and method 'requestServerSendCode'");
    target.mGetValidationCode = finder.castView(view, R.id.get_validation_code, "field 'mGetValidationCode'");
    // The debouncing listener filters rapid repeat clicks before requestServerSendCode runs, which
    // matters because each accepted click starts a new send task and a new countdown.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.requestServerSendCode();
      }
    });
    view = finder.findRequiredView(source, R.id.reset_password, "field 'mResetPassword' and method 'requestServerResetPassword'");
    target.mResetPassword = finder.castView(view, R.id.reset_password, "field 'mResetPassword'");
    // Same debouncing for the reset button; ResetPasswordTask additionally disables it while a
    // request runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.requestServerResetPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.error_tip, "field 'mErrorTip'");
    target.mErrorTip = finder.castView(view, R.id.error_tip, "field 'mErrorTip'");
  }

  /**
   * Only field references are cleared; the click listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.titlebar = null;
    target.mTelephone = null;
    target.mValidationCode = null;
    target.mGetValidationCode = null;
    target.mResetPassword = null;
    target.mErrorTip = null;
  }
}
