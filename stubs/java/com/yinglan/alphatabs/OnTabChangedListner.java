// Stand-in for the unserved AlphaTabs library: told the index of a tapped tab
// (the misspelt name is the library's).
package com.yinglan.alphatabs;

public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}
