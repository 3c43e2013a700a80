/*
 * A custom dialog with an image, a title, a description and one button, built from the
 * custom_dialog layout. The constructor inflates the layout and looks up every view, so the
 * setters can be called right after construction and before show(). A tap on the button first runs
 * the optional OnButtonClickListener and then dismisses the dialog. setType only changes the title
 * colour.
 */
package com.obbevia.astroweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AlertDialog extends Dialog
        implements View.OnClickListener{

    /**
     * Kept so that setType can read colour resources.
     */
    public Activity activity;
    public TextView txtTitle, txtDescription;
    public Button btnDone;
    public ImageView imageView;

    /**
     * Stays null until setListener is called; onClick checks for null, so the dialog also works
     * without a listener.
     */
    private OnButtonClickListener onButtonClickListener;
    public int type;

    public enum TYPE {
        ALERT, INFO
    }

    public void setImageView(int id) {
        imageView.setImageResource(id);
    }

    /**
     * Only the title text colour changes: ALERT uses the alert colour and INFO uses the button
     * colour.
     */
    public void setType(TYPE mode){
        switch(mode) {
            case ALERT:
                txtTitle.setTextColor(activity.getResources().getColor(R.color.alert));
                break;
            case INFO:
                txtTitle.setTextColor(activity.getResources().getColor(R.color.button));
                break;
            default:
                break;
        }
    }

    public void setTitle(String title){
        txtTitle.setText(title);
    }

    public void setDescription(String description){
        txtDescription.setText(description);
    }

    public void setBtnText(String text){
        btnDone.setText(text);
    }

    public AlertDialog(Activity a) {

        super(a);
        activity = a;
        Window window = this.getWindow();
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // With a transparent window background and clipping to the outline, only the layout's own
        // background shape is drawn, without the default dialog frame.
        window.getDecorView().setClipToOutline(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().windowAnimations = R.style.DialogAnimation;



        // These lookups only work after setContentView; before it, findViewById finds nothing.
        imageView = findViewById(R.id.imageView);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescription = findViewById(R.id.txtDescription);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
    }

    public void setListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }


    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so its code still sees the dialog as showing.
        if (onButtonClickListener != null) {
            onButtonClickListener.onClick();
        }
        dismiss();
    }

}
