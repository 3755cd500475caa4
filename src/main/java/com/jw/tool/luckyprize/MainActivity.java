/*
 * Hosts the lucky-draw screens. On API 23 and later it asks for external storage write access and
 * closes itself if that is refused. The first onStart builds a PageController over the
 * mainContainer layout and renders its page. From then on, page switching and back handling go
 * through that controller.
 */
package com.jw.tool.luckyprize;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public class MainActivity extends AppCompatActivity {

    private String[] requiredPermissions = new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private FrameLayout container;
    private PageController pageController;
    private final int permissionRequestCode = 100;
    private boolean restarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runtime permission requests exist only from API 23; below that the manifest grant
        // applies and nothing is asked.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean needRequestPermission = false;
            for (String permission : requiredPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermission = true;
                    break;
                }
            }
            // One request covers the whole array even if only one entry is missing; the answer
            // arrives in onRequestPermissionsResult under this request code.
            if (needRequestPermission) {
                requestPermissions(requiredPermissions, permissionRequestCode);
            }
        }

        container = (FrameLayout) findViewById(R.id.mainContainer);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults != null && grantResults.length > 0 && permissions != null && permissions.length > 0) {
            for (int index = 0; index < permissions.length; index++) {
                // Any refused permission ends the activity, while an empty result leaves it open.
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // default page is MAIN_PAGE
        if (!restarted) {
            if (pageController == null) {
                pageController = new PageController(MainActivity.this, container);
            }
            pageController.refresh();
        } else {
            restarted = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageController.release();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity by itself; the current page
        // view decides what it does.
        pageController.handleBackPress();
    }
}
