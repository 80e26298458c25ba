/*
 * Shows the current account as two tabbed pages. It inflates the layout and gives the pager an
 * adapter that builds the pages. It then labels two tabs and links tabs and pager both ways, so a
 * tapped tab turns the page and a swiped page moves the tab.
 */
package cv.itech.pagali.controllers.contacorente;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cv.itech.pagali.R;
import cv.itech.pagali.adapters.acontacorrentepaginas;

/**
 * Current account: the extrato and pendente pages under their tabs.
 */
public class contacorrente extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.contacorrente, container, false);
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.cctabs);
        ViewPager paginas = (ViewPager) rootView.findViewById(R.id.ccpaginas);
        // The adapter gets the child fragment manager, so the pages are nested in this fragment
        // and follow its lifecycle.
        paginas.setAdapter(new acontacorrentepaginas(getChildFragmentManager(), getActivity()));

        // Tab positions must match the adapter's pages: 0 extrato, 1 pendente.
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.extrato)), 0);
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.pendente)), 1);

        // Each listener covers one direction, and dropping either leaves the selected tab and the
        // shown page out of step.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(paginas));
        paginas.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        return rootView;
    }
}
