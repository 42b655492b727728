/*
 * Handles a tap on a drop-down row. It closes the popup and reads the name and numeric type back
 * from the row's text views. Then, 60 ms later, it selects that account through
 * SelectAccountRunnable.
 */
package com.netease.mpay;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/*package*/ class UserItemClickListener implements AdapterView.OnItemClickListener {

    final LoginPresenter owner;

    UserItemClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.userListPopup != null && owner.userListPopup.isShowing()) {
            owner.userListPopup.dismiss();
        }
        String userName = ((TextView) view.findViewById(R.id.netease_mpay__login_username))
                .getText().toString();
        // Integer.valueOf throws NumberFormatException if the type text is not a number.
        int userType = Integer.valueOf(((TextView) view.findViewById(R.id.netease_mpay__login_type))
                .getText().toString());

        new Handler().postDelayed(new SelectAccountRunnable(this, userName, userType), 60L);
    }
}
