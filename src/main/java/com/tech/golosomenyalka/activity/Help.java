/*
 * Shows a help page loaded from an HTML asset chosen by the lang string resource, with price,
 * phone, currency and colour placeholders filled in. A link to agreement_en.html is turned into a
 * span that loads the agreement into the same text view and sets the agreement flag. Back, whether
 * from the button, the key or onBackPressed, first returns from the agreement to the help page and
 * otherwise finishes. Resume, pause and destroy are passed on to AdsHelper.
 */
package com.tech.golosomenyalka.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.utils.AdsHelper;
import com.tech.golosomenyalka.utils.ParamsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class Help extends VCActivity {

    ImageView backButton;

    TextView infoTextView;
    ScrollView scrollView;

    /**
     * True while the agreement is on screen. goBack uses it to choose between reloading the help
     * page and finishing.
     */
    boolean agreement = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        infoTextView = (TextView) findViewById(R.id.info_text_view);
        // LinkMovementMethod makes the link spans, including AgreementSpan, respond to taps.
        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        infoTextView.setLineSpacing(0.0f, 1.2f);

        showOfflineHelp();

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void showOfflineHelp() {
        Long callCost = ParamsHelper.getCallCost(this);
        String phoneNumberTmp = ParamsHelper.getPhoneNumberForShow(this);
        String currencyTmp = ParamsHelper.getCurrency(this);
        String phoneNumber = phoneNumberTmp == null ? "" : phoneNumberTmp;
        String currency = currencyTmp == null ? "" : currencyTmp;
        // Cost is stored in hundredths and is shown with two decimals. For example, 1999 is shown
        // as "19.99".
        float fCallCost = callCost / 100.0f;
        DecimalFormat df = new DecimalFormat("0.00");
        String costString = df.format(fCallCost);

        String temp = "";
        // The asset file depends on the lang resource. A value of "en" would load
        // html/info_en.html.
        String fileName = "html/info_" + getString(R.string.lang) + ".html";
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));

            String mLine;
            // Lines are joined with no separator, so the HTML must not rely on line breaks between
            // words.
            while ((mLine = reader.readLine()) != null) {
                temp += mLine;
            }
            reader.close();
            temp = temp.replace("{#price#}", costString)
                    .replace("{#phone#}", phoneNumber).replace("{#currency#}", currency)
                    .replace("{#color#}", "#aaaaaa");
            setTextViewText(temp);
        } catch (IOException e) {
            System.out.println("Asset not found: " + fileName);
        }
    }

    public void setTextViewText(String htmlString) {
        CharSequence sequence = Html.fromHtml(htmlString);
        SpannableStringBuilder sp = new SpannableStringBuilder(sequence);
        URLSpan[] spans = sp.getSpans(0, sequence.length(), URLSpan.class);

        // Replace the agreement link with a span that shows the agreement in place
        for (URLSpan urlSpan : spans) {
            // Only a link whose URL is exactly agreement_en.html is replaced. Every other link
            // stays a URLSpan.
            if ("agreement_en.html".equals(urlSpan.getURL())) {
                AgreementSpan agreementSpan = new AgreementSpan(urlSpan.getURL());
                // The new span is added over the same range before the URL span is removed, so the
                // link text stays clickable.
                sp.setSpan(agreementSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.removeSpan(urlSpan);
            }
        }
        infoTextView.setText(sp);
        scrollView.scrollTo(0, 0);
    }

    private class AgreementSpan extends ClickableSpan {

        private String mUrl;

        public AgreementSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            String temp = "";
            String fileName = "html/agreement_en.html";
            BufferedReader reader;
            try {
                reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));

                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    temp += mLine;
                }
                reader.close();
            } catch (IOException e) {
                System.out.println("Asset not found: " + fileName);
            }
            // If reading fails, temp stays "" and the view is cleared, yet the agreement flag is
            // still set below.
            infoTextView.setText(Html.fromHtml(temp));
            scrollView.scrollTo(0, 0);
            // The flag makes the next back action rebuild the help page instead of closing the
            // screen.
            agreement = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdsHelper.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsHelper.onPause(this);
    }

    private void goBack() {
        if (agreement) {
            // Rebuilds the help text from the asset and scrolls to the top, then clears the flag.
            showOfflineHelp();
            agreement = false;
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is a string, so it is parsed. Below level 5 the framework has no
        // onBackPressed to call, so a first, non-repeated back press is routed there by hand.
        if (Integer.parseInt(Build.VERSION.SDK) < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }
}
