/*
 * Plain stand-in for Facebook SDK 3's LoginButton (no registry serves that SDK; there is no
 * sign-in service here): a button, declared in XML, on which no session ever opens.
 */
package com.facebook.widget;

import java.util.List;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFragment(Fragment fragment) {
	}

	public void setReadPermissions(List<String> permissions) {
	}
}
