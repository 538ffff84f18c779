/*
 * Supplies the fragments of a ViewPager by fixed position, creating every page fragment once in
 * the constructor and handing the same instances back from getItem. The reachable page count
 * starts at 2, is raised to 4 by showWebBrowseFragment and is trimmed to 3 by
 * hideWebBrowseFragment. Position 0 holds either the keyboard fragment or a blank placeholder, as
 * chosen by showPasswordInputPage. Each of these calls ends in notifyDataSetChanged, after which
 * the pager uses getItemId and getItemPosition to decide which of its kept fragments to reuse.
 */
package com.first.screen.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.first.screen.fragment.MainFrameFragment;
import com.first.screen.fragment.MoreAppFragment;
import com.first.screen.fragment.PasswordKeyboardFragment;
import com.first.screen.fragment.WebBrowseFragment;

/**
 * 主界面分页ViewPager对应的Adapter
 */

public class MainPagerAdapter extends FragmentPagerAdapter{
    
    private static final String TAG = MainPagerAdapter.class.getSimpleName();

    public static final int PAGE_POSITION_PASSWORD_INPUT = 0;
    public static final int PAGE_POSITION_MAIN_SCREEN = 1;
    public static final int PAGE_POSITION_RECOMMEND_APPS = 2;
    public static final int PAGE_POSITION_WEB_BROWSER = 3;
    public static final int PAGE_POSITION_BOTTOM = 4;
    public static final int PAGE_POSITION_CHECKBOX = 5;
    
    /**
     * With 2, the password and main pages are reachable; 3 adds the recommended apps page, and 4
     * adds the web browser page.
     */
    private int mItemCount = 2;
    /**
     * Stays null until showPasswordInputPage first runs, and afterwards points at
     * mPasswordFragment or mDummyFragment. getItemId and getItemPosition compare against it by
     * identity.
     */
    private Fragment mPasswordInputPage = null;//密码键盘界面
    private MainFrameFragment mMainPage = null;//主界面框架
    private MoreAppFragment moreAppFragment = null;
    private WebBrowseFragment mWebBrowsePage = null;//网页浏览界面
    private PasswordKeyboardFragment mPasswordFragment = null;//密码键盘页
    private Fragment mDummyFragment = null;
    
    /**
     * Because each fragment is built once here, getItem returns the same instance every time the
     * pager asks for a position.
     */
    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mWebBrowsePage = new WebBrowseFragment();
        mMainPage= new MainFrameFragment();
        moreAppFragment = new MoreAppFragment();
        mPasswordFragment = new PasswordKeyboardFragment();
        mDummyFragment = new Fragment();
    }
    
    @Override
    public Fragment getItem(int position) {
        Fragment ret = null;
        switch (position) {
            case PAGE_POSITION_PASSWORD_INPUT:
                ret = mPasswordInputPage;
                break;
            case PAGE_POSITION_MAIN_SCREEN:
                ret = mMainPage;
                break;
            case PAGE_POSITION_RECOMMEND_APPS:
                ret = moreAppFragment;
                break;
            case PAGE_POSITION_WEB_BROWSER:
                ret = mWebBrowsePage;
                break;
            case PAGE_POSITION_BOTTOM:
                ret = mMainPage.getBottom();
                break;
        }
        return ret;
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    /**
     * The pager keeps each page's fragment under its item id, so the blank placeholder gets an id,
     * -1, of its own; otherwise the keyboard page's fragment would be found again in its place.
     */
    @Override
    public long getItemId(int position) {
        return position == PAGE_POSITION_PASSWORD_INPUT && mPasswordInputPage == mDummyFragment ? -1 : position;
    }

    /**
     * The password page that showPasswordInputPage swapped out has no position any more, so the
     * pager replaces it.
     */
    @Override
    public int getItemPosition(Object object) {
        return (object == mPasswordFragment || object == mDummyFragment) && object != mPasswordInputPage ? POSITION_NONE : POSITION_UNCHANGED;
    }
    
    /**
     * 显示密码键盘界面
     * @param isVisible 为true则显示，否则将不显示
     */
    public void showPasswordInputPage(boolean isVisible) {
        if(isVisible) {
            mPasswordInputPage = mPasswordFragment;
        } else {
            mPasswordInputPage = mDummyFragment;
        }
        // Makes the pager ask getItemPosition about the fragments it keeps. The one just swapped
        // out gets POSITION_NONE, and position 0 is fetched again under id -1 or 0.
        notifyDataSetChanged();
    }
    
    /**
     * 隐藏网页浏览界面
     */
    public void hideWebBrowseFragment() {
        // From 4, the count drops to 3 and the web page at index 3 goes away. From 2 or 3, nothing
        // changes and no notification is sent, so this never goes back to 2.
        if(mItemCount > 3) {
            mItemCount = 3;
            notifyDataSetChanged();
        }
    }
    
    /**
     * 显示网页浏览界面
     */
    public void showWebBrowseFragment(Bundle argumnet) {
        // The count is raised and the pager is notified before the arguments reach the web page.
        mItemCount = 4;
        notifyDataSetChanged();
        mWebBrowsePage.notifyArgumentsChanged(argumnet);
    }
    
    /**
     * 给指定的Fragment设置参数
     * @param postion ViewPager中的位置
     * @param extra 将传递给Fragment的数据
     */
    public void setArgumentsToPage(int postion, Bundle extra) {
        // Positions outside the current count are ignored; with the count at 2, position 3 does
        // nothing. Only position 0 acts, and the extras go to the keyboard fragment even while the
        // placeholder is showing.
        if(postion >= 0 && postion < getCount()) {
            switch(postion) {
            case PAGE_POSITION_PASSWORD_INPUT:
                mPasswordFragment.setCustomArguments(extra);
                break;
            default:
                break;
            }
        }
    }
    
}
