/*
 * Builds the preview pager's pages. addDataToFragment turns each blob entry into one
 * BlobViewFragment, and the pager reads the pages back through getItem and getCount. All pages are
 * created up front and kept in one list for as long as the adapter lives.
 */
package com.pelbero.remobackup.uiClass;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelbero.remobackup.model.ModelBlobDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * BlobFileView's pager: one BlobViewFragment preview page per file, in list order.
 */
public class ViewBlobPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();

    public ViewBlobPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends rather than replaces, so a second call adds a second set of pages. The index i given
     * to each fragment is its place in this call's list, which matches its page position only if
     * the adapter started empty.
     */
    public void addDataToFragment(List<ModelBlobDetails> blobDetailsList, BlobFileView blobFileView, String deviceUniqueId) {
        for (int i = 0; i < blobDetailsList.size(); i++) {
            ModelBlobDetails blobDetails = blobDetailsList.get(i);
            fragmentList.add(new BlobViewFragment().newInstance(i, blobDetails.getBlobFileName(),
                    blobDetails.getStorageBlobName(), deviceUniqueId));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
