/*
 * Supplies the three pages of the profile pager: personal data (pessoa), the associated-services
 * list (associarservicos) and password change (changePassword). Titles are read from string
 * resources once in the constructor and stored by position, so getPageTitle, getItem and getCount
 * all depend on the same fixed order 0, 1, 2.
 */
package cv.itech.pagali.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cv.itech.pagali.R;
import cv.itech.pagali.controllers.associarservico.associarservicos;
import cv.itech.pagali.controllers.perfil.changePassword;
import cv.itech.pagali.controllers.perfil.pessoa;

public class aperfilpaginas extends FragmentStatePagerAdapter {

    String[] title=new String[3] ;

    public aperfilpaginas(FragmentManager fm, Context c) {
        super(fm);
        title[0]=c.getResources().getString(R.string.infomacoespessoais);
        title[1]=c.getResources().getString(R.string.assserviceslist);
        title[2]=c.getResources().getString(R.string.chinfo);

    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i){
            case 0:
                fragment=new pessoa();
                break;
            case 1:
                fragment=new associarservicos();
                break;
            case 2:
                fragment=new changePassword();
                break;
            // Positions outside 0 to 2 fall back to a pessoa page instead of returning null.
            default:
                fragment=new pessoa();
                break;

        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int i)
    {
        // Only indices 0 to 2 exist in title, matching getCount.
        return  title[i];
    }

    @Override
    public int getCount()
    {
        return 3;
    }
}
