/*
 * Builds one classification fragment per channel page for a pager. fragmentType picks the fragment
 * class and an optional "from" argument, and every fragment gets the same page tag plus the type
 * string of its own channel.
 */
package classify1;

import android.os.Bundle;

import com.selmero.reader.meta_classify.fragment.ClassIfy3Fragment;
import com.selmero.reader.meta_classify.fragment.ClassifyFragment;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.adapter.PageAdapter;

import java.util.List;

public class ChannelPageAdapter extends PageAdapter {

    private final String pageTag;
    private final int fragmentType;

    public ChannelPageAdapter(BaseFragment fragment, List<ChannelPage> channelList, String tag, int fragmentType) {
        super(fragment, channelList);
        this.pageTag = tag;
        this.fragmentType = fragmentType;
    }


    @Override
    public BaseFragment<?> initFragment(int position, Bundle bundle) {

        BaseFragment<?> fragment;

        // Types 2, 3 and 4 all use ClassIfy3Fragment, and any other value, such as 0 or 1, falls
        // back to ClassifyFragment.
        if (fragmentType == 2 || fragmentType == 3 || fragmentType == 4) {
            fragment = new ClassIfy3Fragment();
        } else {
            fragment = new ClassifyFragment();
        }

        fragment.setPageTag(pageTag);

        Bundle args = new Bundle();
        // Only types 3 and 4 set "from". Type 3 always gets 1, while type 4 gives 2 at position 0
        // and 3 at any later position, so position 5 yields 3.
        if (fragmentType == 3) {
            args.putInt("from", 1);
        } else if (fragmentType == 4) {
            args.putInt("from", position == 0 ? 2 : 3);
        }

        // The position must index into the channel list handed to the super constructor, or get
        // throws.
        args.putString("type", this.getChannelList().get(position).type);
        fragment.setArguments(args);

        return fragment;
    }

}
