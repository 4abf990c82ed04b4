package br.jalvitra.boseduc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** Opened by MainActivity when there is no active network; its button tries the portal again. */
public class NoInternetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.tentarNovamente).setOnClickListener(new RetryClickListener());
    }

    class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(NoInternetActivity.this, MainActivity.class));
            finish();
        }
    }
}
