package com.mbridge.msdk.video.module;

import util.text.builder.StringBuilderFactory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.video.dynview.DynViewContent;
import com.mbridge.msdk.video.dynview.error.DynViewError;
import com.mbridge.msdk.video.dynview.listener.DynViewListener;

final class MBridgeVideoView$1 implements DynViewListener {
    final /* synthetic */ MBridgeVideoView this$0;
    final /* synthetic */ ViewGroup val$container;

   MBridgeVideoView$1(MBridgeVideoView videoView, ViewGroup container) {
      this.this$0 = videoView;
      this.val$container = container;
   }

   @Override
   public final void onError(DynViewError error) {
      LogUtil.d("MBridgeBaseView", StringBuilderFactory.create("errorMsg：").append(error.getErrorMessage()).toString());
   }

   @Override
   public final void onLoaded(DynViewContent content) {
      // Null content is ignored entirely, without notifying the video view.
      if (content != null) {
         if (this.val$container != null && content.getView() != null) {
            // Both -1 values are MATCH_PARENT, so the loaded view fills the container.
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            content.getView().setLayoutParams(layoutParams);
            this.val$container.addView(content.getView());
         }

         if (content.getClickViews() != null) {
            View[] views = content.getClickViews();
            int count = views.length;

            for(int i = 0; i < count; ++i) {
               // Each click view gets its own listener instance bound to this callback.
               views[i].setOnClickListener(new MBridgeVideoView$1$1(this));
            }
         }

         this.this$0.onDynamicViewLoaded();
         // The loading flag is cleared only here, after a non-null load; onError and a null
         // content leave it unchanged.
         MBridgeVideoView.isDynamicViewLoading = false;
      }
   }
}
