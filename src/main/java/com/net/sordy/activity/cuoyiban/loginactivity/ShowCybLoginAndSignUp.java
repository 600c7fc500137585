/*
 * Shows a screen with two text links: the login link starts LoginActivity and the register link
 * starts SignUpActivity. Neither click calls finish(), so this screen stays underneath and back
 * returns to it.
 */
package com.net.sordy.activity.cuoyiban.loginactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.SignUpActivity;

import net.ralvevel.jdtshop.R;

public class ShowCybLoginAndSignUp extends Activity{
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.showcybloginsignup);
		TextView txtlogin = (TextView) findViewById(R.id.txtlogin);
		TextView txtreg = (TextView) findViewById(R.id.txtreg);
		txtlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ShowCybLoginAndSignUp.this, LoginActivity.class));
			}
		});
		txtreg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ShowCybLoginAndSignUp.this, SignUpActivity.class));
			}
		});
	}
}
