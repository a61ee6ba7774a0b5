// Stand-in for the unserved MagicIndicator library: the navigator a MagicIndicator
// hosts; it is told when it is attached and receives the pager's page events.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
