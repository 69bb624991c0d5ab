/*
 * Inflates pager_view layouts into PagerViewHolders and binds a holder to the pager that
 * PagerController returns for an index. PagerManager calls these methods directly to build and
 * rebind its two page views.
 */
package reader31

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raldario.reader.R
import com.raldario.reader.view.PagerView

import reader30.PagerController

import reader33.PagerViewHolder

class PagerAdapter2(private val context: Context) : RecyclerView.Adapter<PagerViewHolder>() {
    override fun getItemCount(): Int {
        return 0
    }

    override fun onBindViewHolder(holder: PagerViewHolder, i: Int) {
        // If the controller or the pager at i is null, the holder is left unchanged.
        PagerController.getInstance()?.let { controller ->
            controller.getPager(i)?.let {
                holder.bind(it)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {

        val layoutView =
            LayoutInflater.from(context).inflate(R.layout.pager_view, parent, false) as PagerView

        return PagerViewHolder(layoutView)
    }


}
