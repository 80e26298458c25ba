/*
 * Shows a static help screen: it inflates the help layout and fills three description texts from
 * string resources, replacing each " __ " marker with the platform line separator so that one
 * resource string can hold several lines.
 */
package cv.itech.pagali.controllers.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cv.itech.pagali.R;

public class help extends Fragment {

    TextView hicarddes;
    TextView hiexpdes;
    TextView hicvv2des;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.help, container, false);

        hicarddes = (TextView) rootView.findViewById(R.id.hicarddes);
        // Only the exact sequence of a space, two underscores and a space is replaced. An
        // underscore pair without the surrounding spaces is shown as written.
        hicarddes.setText(getResources().getString(R.string.hicarddes).replace(" __ ", System.getProperty("line.separator")));

        hiexpdes = (TextView) rootView.findViewById(R.id.hiexpdes);
        hiexpdes.setText(getResources().getString(R.string.hiexpdes).replace(" __ ", System.getProperty("line.separator")));

        hicvv2des = (TextView) rootView.findViewById(R.id.hicvv2des);
        hicvv2des.setText(getResources().getString(R.string.hicvv2des).replace(" __ ", System.getProperty("line.separator")));

        return rootView;
    }


}
