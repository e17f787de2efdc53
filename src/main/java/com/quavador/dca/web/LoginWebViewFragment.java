/*
 * WebViewFragment that loads the page for its WebViewParam only when both a user id and a product
 * id are present. Otherwise it shows a long toast asking the user to log in first and leaves the
 * web view empty.
 */
package com.quavador.dca.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class LoginWebViewFragment extends WebViewFragment {



    /**
     * Stores the params under "webViewParam", the key that WebViewFragment.onCreate reads back.
     */
    public static LoginWebViewFragment newInstance(WebViewParam params) {
        LoginWebViewFragment fragment = new LoginWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("webViewParam", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // userId and productId are filled in onCreate, so this check depends on onCreate having
        // run with arguments.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(productId)) {
            loadUrlForType(param.getWebType());
        } else {
            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

}
