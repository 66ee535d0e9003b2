// Stand-in for the Facebook SDK (a sign-in service): a plain login screen. "Log In" answers OK; backing
// out answers cancelled.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class LoginActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Button logIn = new Button(this);
        logIn.setText("Log In");
        logIn.setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
        setContentView(logIn);
    }
}
