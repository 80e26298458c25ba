/*
 * Supplies the two pages of a swipeable pager, an extrato fragment at position 0 and a pendente
 * fragment at position 1, each created new when requested. The tab titles are read from string
 * resources once in the constructor, so getCount, getItem and getPageTitle all depend on the same
 * fixed two positions.
 */
package cv.itech.pagali.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cv.itech.pagali.R;
import cv.itech.pagali.controllers.contacorente.extrato;
import cv.itech.pagali.controllers.contacorente.pendente;

public class acontacorrentepaginas extends FragmentStatePagerAdapter {

    /**
     * Tab labels indexed by page position, filled in the constructor.
     */
    String[] title=new String[2] ;

    public acontacorrentepaginas(FragmentManager fm, Context c) {
        super(fm);
        title[0]=c.getResources().getString(R.string.extrato);
        title[1]=c.getResources().getString(R.string.pendente);

    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i){
            case 0:
                fragment=new extrato();
                break;
            case 1:
                fragment=new pendente();
                break;
            // Any position other than 0 or 1 falls back to an extrato page instead of returning
            // null.
            default:
                fragment=new extrato();
                break;

        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int i)
    {
        // i must be 0 or 1, the only two entries in title.
        return  title[i];
    }

    @Override
    public int getCount()
    {
        return 2;
    }
}
