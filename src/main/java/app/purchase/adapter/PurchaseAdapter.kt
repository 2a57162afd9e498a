/*
 * Shows a list of billing plans as rows, loading each plan's icon with Picasso and showing its
 * price, title and description. The holder caches every child view once, and each bind then styles
 * the row from the item's type and the purchase flags read from AppConfig. A plan whose own flag
 * is set gets the purchased background, the purchased colors, a plan label and a visible purchased
 * icon. Some plan rows are instead faded to half opacity when certain other flags are set. The row
 * count follows billingList, so RecyclerView sees changes to that list only after the usual notify
 * calls.
 */
package app.purchase.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import listener.RecyclerViewClickListener
import com.island.appnextg.R
import com.squareup.picasso.Picasso
import config.AppConfig
import config.BillingItem
import java.util.ArrayList

/**
 * Context is kept for the color and color-state-list lookups made on every bind.
 */
class PurchaseAdapter(var context: Context, @JvmField var billingList : ArrayList<BillingItem>, var recyclerViewClickListener: RecyclerViewClickListener) : RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder>() {


    /**
     * Every lookup is done once per inflated row, so later binds reuse these references instead of
     * searching the view tree again.
     */
    class PurchaseViewHolder(view : View) : RecyclerView.ViewHolder(view){
        val proIcon : ImageView = itemView.findViewById(R.id.iv_pro)
        val proPrice : TextView = itemView.findViewById(R.id.tv_price_pro)
        val proTitle : TextView = itemView.findViewById(R.id.tv_pro_title)
        val proSubtitle : TextView = itemView.findViewById(R.id.tv_pro_subtitle)
        val subsPrice : TextView = itemView.findViewById(R.id.tv_price_subs)
        val purchasedIcon : ImageView = itemView.findViewById(R.id.iv_purchased_icon)
        val arrowIcon : ImageView = itemView.findViewById(R.id.iv_arrow)
        val proButton : Button = itemView.findViewById(R.id.btn_pro)
        val parentLayout : RelativeLayout = itemView.findViewById(R.id.rl_parentPro)
    }

    /**
     * Title and subtitle share titleColor and only the price takes priceColor. The arrow tint is
     * white whatever colors are passed in.
     */
    fun applyTextColors(titleColor: Int, priceColor: Int, holder: PurchaseViewHolder) {
        holder.proTitle.setTextColor(titleColor)
        holder.proSubtitle.setTextColor(titleColor)
        holder.proPrice.setTextColor(priceColor)
        holder.arrowIcon.backgroundTintList = ContextCompat.getColorStateList(this.context, R.color.white)
    }

    /**
     * The price string is parsed with Html.fromHtml and then turned back into plain text, so any
     * markup in it is removed before display. Styling is then chosen by an exact, case-sensitive
     * match on the item's type.
     */
    override fun onBindViewHolder(holder: PurchaseViewHolder, position: Int) {
        val item = billingList[position]

        // Load icon
        Picasso.get()
            .load(item.image)
            .into(holder.proIcon)

        // Price, title and subtitle
        holder.proPrice.text = Html.fromHtml(item.price).toString()
        holder.proTitle.text = item.title
        holder.proSubtitle.text = item.description

        // Each bind attaches a new ItemClickListener carrying the position as it was at bind time.
        holder.parentLayout.setOnClickListener(ItemClickListener(this,position))

        when (billingList[position].type) {
            "pro" -> {
                // A pro row is only ever highlighted and has no fading branch.
                if (AppConfig.pro) {
                    holder.parentLayout.setBackgroundResource(R.drawable.purchased_plan_bg)
                    applyTextColors(
                        ContextCompat.getColor(context, R.color.inapp_puchased_text_color),
                        ContextCompat.getColor(context, R.color.inapp_puchased_price_color),
                        holder
                    )
                    holder.purchasedIcon.visibility = View.VISIBLE
                }
            }

            "free" -> {
                // A free row is highlighted while isProUser reports false, using the unselected
                // and selected colors rather than the purchased ones.
                if (!AppConfig.isProUser(context)) {
                    holder.parentLayout.setBackgroundResource(R.drawable.purchased_plan_bg)
                    applyTextColors(
                        ContextCompat.getColor(context, R.color.inapp_unselected_text_color),
                        ContextCompat.getColor(context, R.color.inapp_selected_text_color),
                        holder
                    )
                }
            }

            "monthly" -> {
                if (AppConfig.monthly) {
                    holder.parentLayout.setBackgroundResource(R.drawable.purchased_plan_bg)
                    applyTextColors(
                        ContextCompat.getColor(context, R.color.inapp_puchased_text_color),
                        ContextCompat.getColor(context, R.color.inapp_puchased_price_color),
                        holder
                    )
                    holder.subsPrice.text = "Monthly Subscription"
                    holder.purchasedIcon.visibility = View.VISIBLE
                }else if (AppConfig.pro || AppConfig.quarterly || AppConfig.halfYear || AppConfig.yearly) {

                    // Only the look changes, and the row keeps its click listener.
                    holder.parentLayout.alpha = 0.5f
                }
            }

            "quarterly" -> {
                if (AppConfig.quarterly) {
                    holder.parentLayout.setBackgroundResource(R.drawable.purchased_plan_bg)
                    applyTextColors(
                        ContextCompat.getColor(context, R.color.inapp_puchased_text_color),
                        ContextCompat.getColor(context, R.color.inapp_puchased_price_color),
                        holder
                    )
                    holder.subsPrice.text = "Quarterly Subscription"
                    holder.purchasedIcon.visibility = View.VISIBLE
                }else if (AppConfig.pro || AppConfig.halfYear || AppConfig.yearly) {

                    holder.parentLayout.alpha = 0.5f
                }
            }

            "halfYear" -> {
                if (AppConfig.halfYear) {
                    holder.parentLayout.setBackgroundResource(R.drawable.purchased_plan_bg)
                    applyTextColors(
                        ContextCompat.getColor(context, R.color.inapp_puchased_text_color),
                        ContextCompat.getColor(context, R.color.inapp_puchased_price_color),
                        holder
                    )
                    holder.subsPrice.text = "HalfYear Subscription"
                    holder.purchasedIcon.visibility = View.VISIBLE
                }else if (AppConfig.pro || AppConfig.yearly) {

                    holder.parentLayout.alpha = 0.5f
                }
            }

            "yearly" -> {
                if (AppConfig.yearly) {
                    holder.parentLayout.setBackgroundResource(R.drawable.purchased_plan_bg)
                    applyTextColors(
                        ContextCompat.getColor(context, R.color.inapp_puchased_text_color),
                        ContextCompat.getColor(context, R.color.inapp_puchased_price_color),
                        holder
                    )
                    holder.subsPrice.text = "Yearly Subscription"
                    holder.purchasedIcon.visibility = View.VISIBLE
                }else if (AppConfig.pro) {

                    holder.parentLayout.alpha = 0.5f
                }
            }

            "weekly" -> {
                if (AppConfig.weekly) {
                    holder.parentLayout.setBackgroundResource(R.drawable.purchased_plan_bg)
                    applyTextColors(
                        ContextCompat.getColor(context, R.color.inapp_puchased_text_color),
                        ContextCompat.getColor(context, R.color.inapp_puchased_price_color),
                        holder
                    )
                    holder.subsPrice.text = "Weekly Subscription"
                    holder.purchasedIcon.visibility = View.VISIBLE
                } else if (AppConfig.pro || AppConfig.monthly || AppConfig.quarterly || AppConfig.halfYear || AppConfig.yearly) {

                    holder.parentLayout.alpha = 0.5f
                }
            }

            else -> {
                // An unrecognised type gets the plain corner background with the default colors
                // and no flag check.
                holder.parentLayout.setBackgroundResource(R.drawable.corner_color)
                applyTextColors(
                    ContextCompat.getColor(context, R.color.inapp_unselected_text_color),
                    ContextCompat.getColor(context, R.color.inapp_selected_text_color),
                    holder
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseViewHolder {
        // Because no parent is given, the layout_ attributes on the item layout's root are not
        // applied.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_purchase_item,null)
        return PurchaseViewHolder(itemView)
    }


    override fun getItemCount(): Int {
        return billingList.size
    }
}
