/*
 * Routes a platform accessibility node provider's callbacks to three overridable hooks on the
 * helper: node creation, focus lookup and action handling. The default constructor builds a
 * NodeProvider bound to this helper, which unwraps the compat nodes the hooks return. The other
 * constructor stores a caller-supplied provider instead. The base hooks return null or false, so a
 * plain helper reports no nodes and handles no actions.
 */
package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.List;

public class AccessibilityHelper {
  public final Object provider;

  public AccessibilityNodeInfoCompat createNode(int viewId) {
    return null;
  }

  public AccessibilityNodeInfoCompat findFocusNode(int viewId) {
    return null;
  }

  public boolean performAction(int viewId, int action, Bundle arguments) {
    return false;
  }

  public AccessibilityHelper() {
    // Passes this before construction finishes; the provider keeps the reference and calls the
    // hooks later.
    provider = new NodeProvider(this);
  }

  public AccessibilityHelper(AccessibilityNodeProvider provider) {
    this.provider = provider;
  }

  public static final class NodeProvider extends AccessibilityHelper.NodeProviderBase {
    public NodeProvider(AccessibilityHelper helper) {
      super(helper);
    }

    public AccessibilityNodeInfo findFocus(int viewId) {
      AccessibilityNodeInfoCompat nodeInfo = helper.findFocusNode(viewId);
      if (nodeInfo == null) return null;
      return nodeInfo.unwrap();
    }
  }

  public static class NodeProviderBase extends AccessibilityNodeProvider {
    public final AccessibilityHelper helper;

    public NodeProviderBase(AccessibilityHelper helper) {
      this.helper = helper;
    }

    public AccessibilityNodeInfo createAccessibilityNodeInfo(int viewId) {
      AccessibilityNodeInfoCompat nodeInfo = helper.createNode(viewId);
      if (nodeInfo == null) return null;
      return nodeInfo.unwrap();
    }

    public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int viewId) {
      // Returns null rather than a list, so text search gets no answer here.
      return null;
    }

    public boolean performAction(int viewId, int action, Bundle arguments) {
      return helper.performAction(viewId, action, arguments);
    }
  }
}
