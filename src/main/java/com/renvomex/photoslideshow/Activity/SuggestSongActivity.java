/*
 * Takes a song suggestion in one text field. Submitting blank or whitespace-only text puts an
 * error on the field and focuses it. Otherwise the screen shows a non-cancelable confirmation
 * dialog with an Ok button and clears the field.
 */
package com.renvomex.photoslideshow.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renvomex.photoslideshow.CommonData.Methods;
import com.renvomex.photoslideshow.R;

public class SuggestSongActivity extends AppCompatActivity {

    private EditText etEnterSong;
    private Button btnSubmit;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_song);

        activity = this;

        Methods.toolbar(activity, getResources().getString(R.string.suggestSong));

        /** Initialization XML ... **/
        etEnterSong = findViewById(R.id.etEnterSong);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Keeps the soft keyboard hidden when the screen opens, even though the screen holds an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        /** Submit Button Click... **/
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input such as "   " counts as empty.
                if (TextUtils.isEmpty(etEnterSong.getText().toString().trim())) {
                    etEnterSong.setError("Please enter suggestion");
                    etEnterSong.requestFocus();
                } else {

                    // The dialog is built non-cancelable, so back presses and outside taps do not
                    // close it; only the Ok button does.
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    //get the inflater
                    LayoutInflater inflater = activity.getLayoutInflater();

                    //inflate the layout
                    alert.setView(inflater.inflate(R.layout.layout_dialog_message_sent, null));

                    //cancelable false
                    alert.setCancelable(false);

                    // create the dialog
                    final AlertDialog dialog = alert.create();

                    //Dialog Style
                    dialog.getWindow().getAttributes().windowAnimations = R.style.MyDialogTheme;
                    // A transparent window background leaves only the inflated layout's own
                    // background visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    //show dialog
                    dialog.show();

                    //Initialization Dialog XML...
                    TextView tvDescription = dialog.findViewById(R.id.tvDescription);
                    // These lookups come after show() because the dialog installs its content view
                    // when it is first shown.
                    Button btnOk = dialog.findViewById(R.id.btnOk);

                    tvDescription.setText("Your suggestion is submited.");

                    //Dialog Ok Button Click...
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The field is cleared while the dialog is still on screen, so the form is
                    // ready for a new suggestion once Ok is tapped.
                    etEnterSong.setText("");
                }
            }
        });
    }
}
