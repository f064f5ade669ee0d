/*
 * Handles the result of loading a dynamic view for an MBridgeVideoView. On success it attaches the
 * view to the captured container and wires click handlers, then notifies the outer video view and
 * clears the class-wide loading flag; errors are only logged.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.video.dynview.DynViewContent;
import com.mbridge.msdk.video.dynview.error.DynViewError;
import com.mbridge.msdk.video.dynview.listener.DynViewListener;

final class MBridgeVideoView$1 implements DynViewListener {
    final MBridgeVideoView this$0;
    /**
     * Target for the loaded view; when null, the view is not attached but the outer video view is
     * still notified.
     */
    final ViewGroup val$container;

   MBridgeVideoView$1(MBridgeVideoView videoView, ViewGroup container) {
      this.this$0 = videoView;
      this.val$container = container;
   }

   @Override
   public final void onError(DynViewError error) {
      LogUtil.d("MBridgeBaseView", "errorMsg：" + error.getErrorMessage());
   }

   @Override
   public final void onLoaded(DynViewContent content) {
      if (content != null) {
         if (this.val$container != null && content.getView() != null) {
            // The loaded view fills the container.
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            content.getView().setLayoutParams(layoutParams);
            this.val$container.addView(content.getView());
         }

         if (content.getClickViews() != null) {
            for (View view : content.getClickViews()) {
               // A separate listener instance is built for each click view, each receiving this
               // callback.
               view.setOnClickListener(new MBridgeVideoView$1$1(this));
            }
         }

         // Runs even when no view was attached, for example with a null container or a null
         // content view.
         this.this$0.onDynamicViewLoaded();
         // Static field shared by all MBridgeVideoView instances, cleared after the outer view has
         // been notified.
         MBridgeVideoView.isDynamicViewLoading = false;
      }
   }
}
