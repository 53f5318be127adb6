package photo.corner.navigationkey.com.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.AppListAdapter;
import app.util.AppConfig;
import photo.corner.navigationkey.com.R;

/**
 * Exit screen opened by Back on SecondSplashActivity: shows the exit apps and asks to leave. Yes
 * answers RESULT_OK, which closes both splash screens; No returns to the second splash.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        RecyclerView exitList = (RecyclerView) findViewById(R.id.rv_exit_apps);
        // Three apps per row.
        exitList.setLayoutManager(new GridLayoutManager(this, 3));
        exitList.setAdapter(new AppListAdapter(this, AppConfig.exitApps));
    }

    @Override
    public void onClick(View view) {
        // Any other button, such as No, finishes with the default RESULT_CANCELED. That result
        // leaves the second splash open.
        if (view.getId() == R.id.btn_yes) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
