/*
 * WebViewFragment that always loads the page for its WebViewParam's type as soon as its view is
 * created, with no login check.
 */
package com.quavador.dca.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PlainWebViewFragment extends WebViewFragment {


    /**
     * Stores the params under "webViewParam" so the base onCreate can restore them.
     */
    public static PlainWebViewFragment newInstance(WebViewParam params) {
        PlainWebViewFragment fragment = new PlainWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("webViewParam", params);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Relies on param being set by onCreate from the arguments, so the fragment must be
        // created through newInstance.
        loadUrlForType(param.getWebType());
        return rootView;
    }


}
