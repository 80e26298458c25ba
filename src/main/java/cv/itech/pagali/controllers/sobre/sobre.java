/*
 * Builds the About screen from its layout, filling one text view with the app name resource and
 * the other with the version name the package manager reports for this app's own package. The
 * fragment also asks to take part in the options menu.
 */
package cv.itech.pagali.controllers.sobre;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cv.itech.pagali.R;

/**
 * About screen: the app's name and version.
 */
public class sobre extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.sobre, container, false);

        TextView nome = (TextView) rootView.findViewById(R.id.sobrenome);
        nome.setText(getResources().getString(R.string.app_name));

        // If the package lookup throws NameNotFoundException, the empty catch keeps this empty
        // string, so the version view shows empty text and the screen still opens.
        String versao = "";
        try {
            versao = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView versaoView = (TextView) rootView.findViewById(R.id.sobreversao);
        versaoView.setText(versao);
        return rootView;
    }
}
