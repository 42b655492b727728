/*
 * Adapts the presenter's row binding to the list adapter's item binder interface: each list item
 * is cast to an account and handed to LoginPresenter.bindAccountView.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.ItemViewBinder;

/*package*/ class AccountViewBinder implements ItemViewBinder {

    final LoginPresenter owner;

    AccountViewBinder(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void bind(View view, Object object) {
        bindAccount(view, (AccountInfo2) object);
    }

    public void bindAccount(View view, AccountInfo2 accountInfo) {
        owner.bindAccountView(view, accountInfo);
    }
}
