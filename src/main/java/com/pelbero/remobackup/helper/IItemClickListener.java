package com.pelbero.remobackup.helper;

/**
 *
 *  Interface class which provides call back to the caller class
 *
 */
public interface IItemClickListener {
    //Implement to return the calls from view
    void onItemClick(Object v, int position, String tag, Object value);
}
