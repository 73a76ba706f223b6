/*
 * Keeps the pager's fragments and their titles in two parallel lists; getItem, getCount and
 * getPageTitle all read them by the same position.
 */
package br.com.garvelor.storage.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of PrincipalActivity's ViewPager, in the order they are added. Each title is its tab's
 * text.
 */
public class AbasAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titulos = new ArrayList<>();

    public AbasAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to both lists in one step, so they stay the same length and page i keeps title i; a
     * position at or past getCount makes List.get throw.
     */
    public void Adicionar(Fragment fragment, String titulo) {
        this.fragments.add(fragment);
        this.titulos.add(titulo);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titulos.get(position);
    }
}
