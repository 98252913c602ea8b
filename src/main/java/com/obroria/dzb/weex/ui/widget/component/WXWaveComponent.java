/*
 * Wraps a BezierWaveView as a Weex component: Weex calls initComponentHostView with a Context, and
 * the view built there becomes this component's host view.
 */
package com.obroria.dzb.weex.ui.widget.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.obroria.dzb.weex.ui.widget.BezierWaveView;

public class WXWaveComponent extends WXComponent<BezierWaveView> {

    private BezierWaveView bezierWaveView;

    /**
     * Hands the Weex instance, DOM node and parent container straight to WXComponent; no state of
     * its own is set here.
     */
    public WXWaveComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);
    }

    @Override
    protected BezierWaveView initComponentHostView(@NonNull Context context) {
        bezierWaveView = new BezierWaveView(context);

        return bezierWaveView;
    }

}
