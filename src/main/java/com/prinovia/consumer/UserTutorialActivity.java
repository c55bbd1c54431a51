/*
 * Runs a six-page help walkthrough driven by one counter. pageNumber starts at 1, and the back and
 * next buttons decrement or increment it and then redraw the page: the six indicator dots, the
 * help image, the header, an optional subheader and the lower message. Each listener carries its
 * own identical copy of the per-page rendering, so a change to a page's content must be made in
 * both. Opening the screen records in the LoggedUser preferences that the tutorial need not be
 * shown again, and the bottom text closes the screen from any page.
 */
package com.prinovia.consumer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class UserTutorialActivity extends Activity {

    /**
     * Current page, from 1 to 6. Hiding back on page 1 and next on page 6 keeps clicks from moving
     * it outside that range.
     */
    int pageNumber = 1;
    private String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_tutorail1);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("LoggedUser", MODE_PRIVATE); // this will create LoggedUser.xml
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as the string "0" in the same file that holds the saved user, and committed
        // synchronously as soon as the screen opens. The tutorial therefore counts as seen even if
        // the user leaves on the first page.
        editor.putString("shouldShowTutorial", "0");
        editor.commit();

        // Six dots, one per page. Each redraw marks the current page's dot with help_page_selected
        // and sets every other dot to help_page_unselected.
        final ImageView indicator1 = (ImageView) findViewById(R.id.indicator1);
        final ImageView indicator2 = (ImageView) findViewById(R.id.indicator2);
        final ImageView indicator3 = (ImageView) findViewById(R.id.indicator3);
        final ImageView indicator4 = (ImageView) findViewById(R.id.indicator4);
        final ImageView indicator5 = (ImageView) findViewById(R.id.indicator5);
        final ImageView indicator6 = (ImageView) findViewById(R.id.indicator6);
        final ImageView ImageView_help = (ImageView) findViewById(R.id.ImageView_help);

        final TextView textView_tutorial_header_label = (TextView) findViewById(R.id.textView_tutorial_header_label);
        final TextView textView_tutorial_header_label2 = (TextView) findViewById(R.id.textView_tutorial_header_label2);
        TextView textView_msg_lower = (TextView) findViewById(R.id.textView_msg_lower);

        // ImageView_left and ImageView_right act as the back and next buttons; their visibility is
        // reset on every redraw according to the page.
        final ImageView back_button = (ImageView) findViewById(R.id.ImageView_left);
        final ImageView next_button = (ImageView) findViewById(R.id.ImageView_right);

        // Exit control for the tutorial; its click handler is set at the end of onCreate.
        TextView tv_bottom = (TextView) findViewById(R.id.textView_lets_gather);

        // The layout opens on page 1, and these two lines match it to page 1's rendering below,
        // where the subheader and the back button are hidden.
        textView_tutorial_header_label2.setVisibility(View.GONE);
        back_button.setVisibility(View.GONE);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements first, then renders the new page. From page 2 this gives 1, and the
                // first branch hides back, so the UI cannot take pageNumber below 1.
                pageNumber--;

                System.out.println("back  pageNumber = " + pageNumber);

                // Page 1: only next is visible and the first dot is selected. The subheader is
                // hidden, and setting its text to tutorial_heading1 shows nothing until a later
                // page makes it visible with its own text.
                if (pageNumber == 1) {
                    back_button.setVisibility(View.GONE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_selected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    // Restores page 1's image and texts exactly as the matching branch of the next
                    // listener would, so a page looks the same whichever way it is reached.
                    ImageView_help.setImageResource(R.drawable.help_one);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading1);
                    textView_tutorial_header_label2.setVisibility(View.GONE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_heading1);
                    textView_msg_lower.setText(R.string.tutorial_label1);

                } else if (pageNumber == 2) {
                    // Pages 2 to 5 show both buttons. Page 2 is one of two pages with a visible
                    // subheader, here tutorial_subheading2.
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_selected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    ImageView_help.setImageResource(R.drawable.help_two);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading2);
                    textView_tutorial_header_label2.setVisibility(View.VISIBLE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_subheading2);
                    textView_msg_lower.setText(R.string.tutorial_label2);
                } else if (pageNumber == 3) {
                    // Page 3 pairs the help_tree image with tutorial_heading3 and hides the
                    // subheader, as pages 1, 4 and 5 also do.
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_selected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    ImageView_help.setImageResource(R.drawable.help_tree);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading3);
                    textView_tutorial_header_label2.setVisibility(View.GONE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_heading1);
                    textView_msg_lower.setText(R.string.tutorial_label3);
                } else if (pageNumber == 4) {
                    // Page 4 selects the fourth dot and shows help_four with tutorial_heading4 and
                    // tutorial_label4; the subheader stays hidden.
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_selected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    ImageView_help.setImageResource(R.drawable.help_four);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading4);
                    textView_tutorial_header_label2.setVisibility(View.GONE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_heading1);
                    textView_msg_lower.setText(R.string.tutorial_label4);
                } else if (pageNumber == 5) {
                    // Page 5 selects the fifth dot and shows help_five with tutorial_heading5 and
                    // tutorial_label5; both buttons remain visible.
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_selected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    ImageView_help.setImageResource(R.drawable.help_five);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading5);
                    textView_tutorial_header_label2.setVisibility(View.GONE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_heading1);
                    textView_msg_lower.setText(R.string.tutorial_label5);
                } else {
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.GONE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_selected);

                    ImageView_help.setImageResource(R.drawable.help_six);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading6);
                    textView_tutorial_header_label2.setVisibility(View.VISIBLE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_subheading6);
                    textView_msg_lower.setText(R.string.tutorial_label6);
                }
            }
        });


        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments, then renders. From page 5 this gives 6, the final branch, which
                // hides next so that no click can push pageNumber past 6.
                pageNumber++;

                System.out.println("next  pageNumber = " + pageNumber);

                if (pageNumber == 1) {
                    back_button.setVisibility(View.GONE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_selected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    ImageView_help.setImageResource(R.drawable.help_one);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading1);
                    textView_tutorial_header_label2.setVisibility(View.GONE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_heading1);
                    textView_msg_lower.setText(R.string.tutorial_label1);
                } else if (pageNumber == 2) {
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.VISIBLE);


                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_selected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    // Same content as the back listener's page 2 branch: help_two,
                    // tutorial_heading2, the visible tutorial_subheading2 and tutorial_label2.
                    ImageView_help.setImageResource(R.drawable.help_two);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading2);
                    textView_tutorial_header_label2.setVisibility(View.VISIBLE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_subheading2);
                    textView_msg_lower.setText(R.string.tutorial_label2);
                } else if (pageNumber == 3) {
                    // Page 3 going forward: both buttons stay visible, the third dot is selected
                    // and the subheader is hidden again after page 2.
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_selected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    ImageView_help.setImageResource(R.drawable.help_tree);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading3);
                    textView_tutorial_header_label2.setVisibility(View.GONE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_heading1);
                    textView_msg_lower.setText(R.string.tutorial_label3);
                } else if (pageNumber == 4) {
                    // Page 4 going forward matches the back listener's page 4 branch line for
                    // line.
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_selected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    ImageView_help.setImageResource(R.drawable.help_four);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading4);
                    textView_tutorial_header_label2.setVisibility(View.GONE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_heading1);
                    textView_msg_lower.setText(R.string.tutorial_label4);
                } else if (pageNumber == 5) {
                    // Page 5 going forward keeps next visible, since one more page follows.
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.VISIBLE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_selected);
                    indicator6.setImageResource(R.drawable.help_page_unselected);

                    ImageView_help.setImageResource(R.drawable.help_five);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading5);
                    textView_tutorial_header_label2.setVisibility(View.GONE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_heading1);
                    textView_msg_lower.setText(R.string.tutorial_label5);
                } else {
                    back_button.setVisibility(View.VISIBLE);
                    next_button.setVisibility(View.GONE);

                    indicator1.setImageResource(R.drawable.help_page_unselected);
                    indicator2.setImageResource(R.drawable.help_page_unselected);
                    indicator3.setImageResource(R.drawable.help_page_unselected);
                    indicator4.setImageResource(R.drawable.help_page_unselected);
                    indicator5.setImageResource(R.drawable.help_page_unselected);
                    indicator6.setImageResource(R.drawable.help_page_selected);

                    // help_six with tutorial_heading6 and tutorial_label6 completes the last page;
                    // after this only back or the bottom text can change the screen.
                    ImageView_help.setImageResource(R.drawable.help_six);
                    textView_tutorial_header_label.setText(R.string.tutorial_heading6);
                    textView_tutorial_header_label2.setVisibility(View.VISIBLE);
                    textView_tutorial_header_label2.setText(R.string.tutorial_subheading6);
                    textView_msg_lower.setText(R.string.tutorial_label6);
                }
            }
        });

        // Closes the tutorial from any page. The seen flag was already written in onCreate, so
        // nothing needs saving here.
        tv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
