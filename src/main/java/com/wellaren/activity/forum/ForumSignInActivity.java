/*
 * Looks up the forum module of the ARG_MODULE_ID extra, then runs a SignInTask with the typed
 * fields on each button press. The task signs in on the shared background thread. Its result comes
 * back on the main thread, where credentials are saved only after the forum accepts them.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.islamweb.franais.app1.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.ErrorReporter;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to the forum of ARG_MODULE_ID with the name and password typed. On success both are
 * stored for later loads and the result is RESULT_OK; a refused sign-in says so and stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private ForumModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        this.appContext = (ApplicationContext) getApplicationContext();
        // A missing extra reads as id 0. getModule also makes this the module that ForumManager's
        // next signIn posts to.
        this.module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                // Each press needs a new task because a BackgroundTask runs only once; rapid
                // presses queue and sign in one after another.
                new SignInTask(userName, password).execute();
            }
        });
    }

    private final class SignInTask extends BackgroundTask {
        private final String userName;
        private final String password;

        SignInTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object doInBackground() {
            try {
                // getModule runs again just before signIn because signIn posts to ForumManager's
                // current module, and another screen may have switched it since onCreate.
                appContext.forumManager.getModule(module.id);
                return appContext.forumManager.signIn(userName, password);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Boolean.TRUE.equals also treats a null result as a failure.
            if (Boolean.TRUE.equals(result)) {
                appContext.credentialStore.setUserName(module, userName);
                appContext.credentialStore.setPassword(module, password);
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
