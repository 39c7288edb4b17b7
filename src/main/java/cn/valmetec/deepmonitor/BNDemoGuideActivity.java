/*
 * Hosts the in-app turn-by-turn guidance screen for a route planned elsewhere. Depending on
 * useCommonModule, it drives either a BaiduNaviCommonModule instance or the BNRouteGuideManager
 * singleton, and each lifecycle, back and configuration callback goes to whichever one is in use.
 * onCreate registers the screen in NavigateVehicleActivity.activities, installs the guidance view,
 * reads the route node from the intent extras and posts a message whose handling draws a custom
 * marker at that node. onDestroy unregisters the screen and resets the shared NaviSessionHelper
 * session.
 */
package cn.valmetec.deepmonitor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.valmetec.deepmonitor.Helpers.NaviSessionHelper;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviCommonModule;
import com.baidu.navisdk.adapter.NaviModuleFactory;

import java.util.ArrayList;
import java.util.List;

public class BNDemoGuideActivity extends BaseActivity {

  final String className = BNDemoGuideActivity.class.getName();

  // 导航回调
  private BNRouteGuideManager.OnNavigationListener navigationListener = new GuideNavigationListener(this);

  /**
   * Read from the "routePlanNode" extra in onCreate. When the extra is absent it stays null, and
   * the layer is then shown without a marker.
   */
  private BNRoutePlanNode routePlanNode = null;

  /**
   * Null until onCreate, and the factory may also return null, so each forward checks it first.
   */
  private BaiduNaviCommonModule naviCommonModule = null;

  private boolean useCommonModule = true;

  private Handler handler = null;

  /**
   * 设置自定义图层
   */
  final void showCustomizedLayer2() {
    List<BNRouteGuideManager.CustomizedLayerItem> items = new ArrayList<>();
    // With no node, no items are set, but the layer below is still switched on.
    if (routePlanNode != null) {
      BNRouteGuideManager.CustomizedLayerItem itemStart =
          new BNRouteGuideManager.CustomizedLayerItem(routePlanNode.getLongitude(),
              routePlanNode.getLatitude(), routePlanNode.getCoordinateType(),
              getResources().getDrawable(R.drawable.ic_launcher),
              1);
      items.add(itemStart);
      BNRouteGuideManager.getInstance()
          .setCustomizedLayerItems(items);
    }
    BNRouteGuideManager.getInstance().showCustomizedLayer(true);
  }

  private void initHandler() {
    // Bound to the main looper, so its messages run on the UI thread after onCreate returns.
    if (handler == null) {
      handler = new GuideHandler(this, getMainLooper());
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called in either branch, so leaving the screen on Back is up to the guidance
    // backend.
    if (useCommonModule) {
      if (naviCommonModule != null) {
        naviCommonModule.onBackPressed(true);
      }
    } else {
      BNRouteGuideManager.getInstance().onBackPressed(false);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (useCommonModule) {
      if (naviCommonModule != null) {
        naviCommonModule.onConfigurationChanged(newConfig);
      }
    } else {
      BNRouteGuideManager.getInstance()
          .onConfigurationChanged(newConfig);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Lets RoutePlanCallback see that a guidance screen is open and skip starting another.
    NavigateVehicleActivity.activities.add(this);

    // Must run before the sendEmptyMessage at the end of onCreate, which needs the handler.
    initHandler();

    View view = null;

    if (useCommonModule) {
      naviCommonModule = NaviModuleFactory.getNaviModuleManager().getNaviCommonModule(0, this,
          5, navigationListener);
      if (naviCommonModule != null) {
        naviCommonModule.onCreate();
        view = naviCommonModule.getView();
      }
    } else {
      view = BNRouteGuideManager.getInstance().onCreate(this, navigationListener);
    }
    if (view != null) {
      setContentView(view);
    }
    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        routePlanNode = (BNRoutePlanNode) bundle.getSerializable("routePlanNode");
      }
    }
    handler.sendEmptyMessage(0);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (useCommonModule) {
      if (naviCommonModule != null) {
        naviCommonModule.onDestroy();
      }
    } else {
      BNRouteGuideManager.getInstance().onDestroy();
    }

    NavigateVehicleActivity.activities.remove(this);
    // Clears the session state that NaviEventCallback recorded during guidance.
    NaviSessionHelper.getInstance().reset();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (useCommonModule) {
      if (naviCommonModule != null) {
        Bundle bundle = new Bundle();
        bundle.putInt("keyCode", keyCode);
        bundle.putParcelable("event", event);
        // The key goes to the module in a bundle, and its answer is read back from the same bundle
        // under "module.ret".
        naviCommonModule.setModuleParams(1, bundle);
        try {
          Object ret = bundle.get("module.ret");
          // A missing or non-Boolean answer throws on the cast. The exception is printed, and the
          // key falls through to the default handling.
          if (((boolean) ret)) {
            return true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (useCommonModule) {
      if (naviCommonModule != null) {
        naviCommonModule.onPause();
      }
    } else {
      BNRouteGuideManager.getInstance().onPause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (useCommonModule) {
      if (naviCommonModule != null) {
        naviCommonModule.onResume();
      }
    } else {
      BNRouteGuideManager.getInstance().onResume();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (useCommonModule) {
      if (naviCommonModule != null) {
        naviCommonModule.onStart();
      }
    } else {
      BNRouteGuideManager.getInstance().onStart();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (useCommonModule) {
      if (naviCommonModule != null) {
        naviCommonModule.onStop();
      }
    } else {
      BNRouteGuideManager.getInstance().onStop();
    }
  }

  /**
   * 导航回调: when guidance ends the guidance screen is closed.
   */
  static class GuideNavigationListener implements BNRouteGuideManager.OnNavigationListener {
    private final BNDemoGuideActivity activity;

    GuideNavigationListener(BNDemoGuideActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onNaviGuideEnd() {
      // finish leads to onDestroy, which unregisters the screen and resets the navigation session.
      activity.finish();
    }

    @Override
    public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
    }
  }

  /**
   * Runs on the main looper; a message shows the customised layer.
   */
  static class GuideHandler extends Handler {
    private final BNDemoGuideActivity activity;

    GuideHandler(BNDemoGuideActivity activity, Looper looper) {
      super(looper);
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      // The message itself is not examined; any message shows the customised layer.
      activity.showCustomizedLayer2();
    }
  }

}
