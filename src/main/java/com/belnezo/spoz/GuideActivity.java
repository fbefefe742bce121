package com.belnezo.spoz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.preferences.GuidePreferences;

/**
 * First-run guide. LogoActivity starts it for a result (REQUEST_GUIDE) and finishes at once, so
 * its onActivityResult is normally never reached: on the last step (or skip) this page marks the
 * guide as read itself, sets RESULT_OK and goes on to LoginActivity, the page Logo would open
 * next. Opened from About with "about"=true, finishing only returns to About.
 */
public class GuideActivity extends BaseActivity {

    private TextView stepTv;
    private TextView textTv;
    private TextView nextTv;

    private String[] steps;
    /**
     * Zero-based index into steps.
     */
    private int index = 0;
    private boolean isFromAbout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_screen);
        setPageName(pageName.GuideActivity);

        initParam();
    }

    @Override
    protected void initParam() {
        isFromAbout = getIntent().getBooleanExtra("about", false);
        // From About, back returns there; on first run back asks to leave the app, as on Logo.
        CanGoBackPage = isFromAbout;

        stepTv = findViewById(R.id.guide_step_tv);
        textTv = findViewById(R.id.guide_text_tv);
        nextTv = findViewById(R.id.guide_next_tv);
        // Must hold at least one entry, since showStep reads steps[0] at once.
        steps = getResources().getStringArray(R.array.guide_screen_steps);

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last step, Next ends the guide instead of advancing.
                if (index < steps.length - 1) {
                    index++;
                    showStep();
                } else {
                    finishGuide();
                }
            }
        });
        findViewById(R.id.guide_skip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
        showStep();
    }

    private void showStep() {
        // For example, index 0 of 4 steps shows "1 / 4".
        stepTv.setText((index + 1) + " / " + steps.length);
        textTv.setText(steps[index]);
        nextTv.setText(index < steps.length - 1 ? getString(R.string.guide_screen_next) : getString(R.string.ok));
    }

    private void finishGuide() {
        // From About nothing is recorded and Login is not opened.
        if (isFromAbout) {
            finish();
            return;
        }
        // Marked here, because Logo's onActivityResult is normally not reached.
        GuidePreferences.setReadGuide(this);
        setResult(RESULT_OK);
        startActivity(new Intent(GuideActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    public void setBackPageClick() {
        finish();
    }
}
