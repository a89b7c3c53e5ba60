package com.tech.golosomenyalka.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.contacts.ContactsSectionFragment;
import com.tech.golosomenyalka.activity.keyboard.KeyboardSectionFragment;

/**
 * The pager has exactly two pages. getItem takes each fragment once, from the fragment manager
 * where a recreated activity finds the fragments it showed, else new, and afterwards returns that
 * same instance, so the getters and the pager share one object per position.
 */
public class DialerPagerAdapter extends FragmentPagerAdapter {

    private ContactsSectionFragment contactsSectionFragment;
    private KeyboardSectionFragment keyboardSectionFragment;
    private Context mContext;
    private FragmentManager mFragmentManager;

    public ContactsSectionFragment getContactsSectionFragment(){
        return (ContactsSectionFragment) getItem(0);
    }

    public KeyboardSectionFragment getKeyboardSectionFragment(){
        return (KeyboardSectionFragment) getItem(1);
    }

    public DialerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
        this.mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int i) {
        // Position 0 is contacts; every other position returns the keyboard fragment. The tag is
        // the one FragmentPagerAdapter gives a page of Dialer's pager.
        String tag = "android:switcher:" + R.id.pager + ":" + i;
        switch (i) {
            case 0:
                if(contactsSectionFragment == null){
                    contactsSectionFragment = (ContactsSectionFragment) mFragmentManager.findFragmentByTag(tag);
                    if(contactsSectionFragment == null){
                        contactsSectionFragment = new ContactsSectionFragment();
                    }
                    // The contacts fragment receives its context when it is first taken.
                    contactsSectionFragment.setContext(mContext);
                }
                return contactsSectionFragment;
            default:
                if(keyboardSectionFragment == null){
                    keyboardSectionFragment = (KeyboardSectionFragment) mFragmentManager.findFragmentByTag(tag);
                    if(keyboardSectionFragment == null){
                        keyboardSectionFragment = new KeyboardSectionFragment();
                    }
                }
                return keyboardSectionFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

}
