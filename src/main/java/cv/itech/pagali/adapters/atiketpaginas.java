/*
 * Feeds a two-page pager: tiketlist sits at position 0 and tiketcomprado at position 1. Each page
 * gets a title that is read once from string resources in the constructor.
 */
package cv.itech.pagali.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cv.itech.pagali.R;
import cv.itech.pagali.controllers.tiket.tiketcomprado;
import cv.itech.pagali.controllers.tiket.tiketlist;

public class atiketpaginas extends FragmentStatePagerAdapter {

    String[] title=new String[2];

    public atiketpaginas(FragmentManager fm, Context context) {
        super(fm);
        // title[i] labels the page that getItem(i) returns.
        title[0]=context.getResources().getString(R.string.infomacoespessoais);
        title[1]=context.getResources().getString(R.string.assserviceslist);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position){
            case 0: fragment=new tiketlist();break;
            case 1: fragment=new tiketcomprado();break;
            // Can't be reached while getCount returns 2; it falls back to the first page.
            default:fragment=new tiketlist();break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 are valid here, which matches getCount.
        return title[position];
    }

    @Override
    public int getCount() {
        return 2;
    }
}
