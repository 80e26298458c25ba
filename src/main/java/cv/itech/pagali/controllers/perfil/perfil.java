/*
 * Builds the profile screen: a ViewPager filled by aperfilpaginas sits under a TabLayout with
 * three tabs for personal details, associated services and password change. Two listeners keep
 * them in step: selecting a tab moves the pager, and swiping the pager selects the matching tab.
 */
package cv.itech.pagali.controllers.perfil;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cv.itech.pagali.R;
import cv.itech.pagali.adapters.aperfilpaginas;

public class perfil extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.perfil, container, false);
        tabs = (TabLayout) rootView.findViewById(R.id.petabs);
        paginas = (ViewPager) rootView.findViewById(R.id.pepaginas);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        _aperfilpaginas = new aperfilpaginas(getChildFragmentManager(), getActivity());
        paginas.setAdapter(_aperfilpaginas);

        TabLayout.Tab person = tabs.newTab();
        TabLayout.Tab sassoc = tabs.newTab();
        TabLayout.Tab changepass = tabs.newTab();

        person.setText(getResources().getString(R.string.infomacoespessoais));
        sassoc.setText(getResources().getString(R.string.assserviceslist));
        changepass.setText(getResources().getString(R.string.chinfo));

        // Tabs are added at explicit positions 0, 1 and 2. The listeners below map a tab to the
        // page with the same index, so this order has to match the adapter's page order.
        tabs.addTab(person, 0);
        tabs.addTab(sassoc, 1);
        tabs.addTab(changepass, 2);

        // Each override only calls the base, which sets the pager's current item to the selected
        // tab's position.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(paginas) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        // This is the reverse link: a page change, such as a swipe, selects the tab at the same
        // position.
        paginas.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        return rootView;
    }

    private TabLayout tabs;
    private ViewPager paginas;
    private aperfilpaginas _aperfilpaginas;
}
