/*
 * Callback for when a filter is chosen, giving its position and the FilterRender to apply.
 */
package app.fennovio.glitchcam.maker.interfaces;

import cn.ezandroid.ezfilter.core.FilterRender;

public interface ItemfilterclickInterface {
    void onfilterClick(int pos, FilterRender filterType);
}
