/*
 * Shows a title and a message read from the argument bundle under "_title" and "_msg", in a dialog
 * window without a title bar. It closes itself when its close button is pressed. The fragment is
 * its own click listener and registers for that one button only, so onClick has nothing to tell
 * apart.
 */
package cv.itech.pagali.dcontrollers;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cv.itech.pagali.R;

/**
 * Message dialog: shows the arguments "_title" and "_msg" and closes on its button.
 */
public class msg extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.msg, container, false);
        // Window features must be requested before the dialog's content is set, which is why this
        // call sits in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The caller must set an argument bundle before showing the dialog; the two getString
        // calls read from it directly.
        Bundle args = getArguments();
        TextView titulo = (TextView) rootView.findViewById(R.id.msgtitulo);
        titulo.setText(args.getString("_title"));
        TextView texto = (TextView) rootView.findViewById(R.id.msgtexto);
        texto.setText(args.getString("_msg"));

        Button fechar = (Button) rootView.findViewById(R.id.msgfechar);
        fechar.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
