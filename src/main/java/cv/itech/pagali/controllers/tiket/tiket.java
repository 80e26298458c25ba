/*
 * Shows the ticket screen as two tabbed pages, the events and the bought tickets. The pager's
 * adapter builds the pages on the child fragment manager, two labelled tabs are added, and tabs
 * and pager are linked both ways so either one follows the other.
 */
package cv.itech.pagali.controllers.tiket;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cv.itech.pagali.R;
import cv.itech.pagali.adapters.atiketpaginas;

/**
 * Tickets: the events on sale and the tickets bought, under their tabs.
 */
public class tiket extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.tiket, container, false);
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.titabs);
        ViewPager paginas = (ViewPager) rootView.findViewById(R.id.tipaginas);
        paginas.setAdapter(new atiketpaginas(getChildFragmentManager(), getActivity()));

        // Tab positions must match the adapter's pages: 0 tiketlist, 1 tiketcomprado.
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.eventos)), 0);
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.bilhetes)), 1);

        // The tab listener turns the pager on a tap and the page listener moves the tab on a
        // swipe, and both are needed to keep them in step.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(paginas));
        paginas.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        return rootView;
    }
}
